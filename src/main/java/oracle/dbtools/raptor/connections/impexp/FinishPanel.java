/*
 * The wizard's last page, which shows a summary tree of the pending import or export. onEntry
 * reads the source and destination from the context, rebuilds the tree model from them and picks
 * the help topic from the destination's type. The model's root is the destination's string; under
 * it go a node listing the chosen connections, then the file path, the password mode and, for an
 * import, the duplicate handling. NodeRenderer chooses each node's icon by comparing its text with
 * resource strings.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.awt.Component;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.raptor.controls.WizardTraversable;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.PlatformUtils;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class FinishPanel extends WizardTraversable {
	JTree summaryTree = new JTree();
	String helpTopicID;

	@Override
	protected JPanel createContentPanel() {
		final JPanel outer = LayoutControl.GBC.createPanel();

		JScrollPane treePane = new JScrollPane();
		treePane.setViewportView(summaryTree);
		outer.add(treePane, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.CENTER_FULL,
				LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

		// Root handles are hidden, so only the root's own expansion shows the summary entries.
		summaryTree.setShowsRootHandles(false);
		summaryTree.setCellRenderer(new NodeRenderer());

		return outer;
	}

	@Override
	public void onEntry(TraversableContext tc) {
		Object source = tc.get("ImportExport.SOURCE");
		Object dest = tc.get("ImportExport.DESTINATION");
		// The model is rebuilt on every entry, so choices changed after going back are shown.
		summaryTree.setModel(new FinishTreeModel(source, dest));
		// Every destination other than an ExportDestination gets the import help topic.
		if (dest instanceof ExportDestination) {
			helpTopicID = "f1_idedexportcxn_html";
		} else {
			helpTopicID = "f1_idedimportcxn_html";
		}
	}

	private class FinishTreeModel extends DefaultTreeModel {
		/**
		 * Field initializers run after super(...) returns, so getRoot() here yields the node built
		 * from dest.toString().
		 */
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();

		public FinishTreeModel(Object source, Object dest) {
			super(new DefaultMutableTreeNode(dest.toString()));
			if (dest instanceof DestinationBase) {
				DestinationBase destBase = (DestinationBase) dest;
				// connections selected for copying
				final Set toCopyList = destBase.getConnectionsForCopy();
				// The connections node is added even when the set is empty, leaving it with no
				// children.
				DefaultMutableTreeNode toCopy = new DefaultMutableTreeNode(
						ImpExpResources.get("LABEL_CONNECTIONS"));
				for (Iterator it = toCopyList.iterator(); it.hasNext();) {
					String connectionName = (String) it.next();
					DefaultMutableTreeNode n2 = new DefaultMutableTreeNode(
							connectionName);
					toCopy.add(n2);
				}
				root.add(toCopy);
				if (dest instanceof ExportDestination) {
					ExportDestination destFile = (ExportDestination) dest;
					// destination
					String file = destFile.getURL().getPath();
					// destination looks like "/C:/tmp/tt.xml"
					if (PlatformUtils.isWindows()) {
						// On Windows a URL path such as "/C:/tmp/tt.xml" loses its leading slash
						// and has its slashes replaced, giving "C:\tmp\tt.xml"; the "\\\\"
						// replacement is one literal backslash in regex replacement syntax.
						if (file.startsWith("/") && file.charAt(2) == ':') {
							file = file.substring(1);
						}
						file = file.replaceAll("/", "\\\\");
					}
					DefaultMutableTreeNode destNode = new DefaultMutableTreeNode(
							ImpExpResources.format("LABEL_DESTINATION", file));
					destNode.setAllowsChildren(false);
					root.add(destNode);
					DefaultMutableTreeNode pwNode = new DefaultMutableTreeNode(
							ImpExpResources.format("LABEL_PASSWORDS",
									getExportPWModeString(destFile.getMode())));
					root.add(pwNode);
				}

				if (dest instanceof ImportDestination) {
					ImportDestination destFile = (ImportDestination) dest;
					// For an ImportDestination, the source is cast to ImportSource to read the
					// file URL and password mode.
					ImportSource sourceFile = (ImportSource) source;
					// source
					String file = sourceFile.getURL().getPath();
					// source looks like "/C:/tmp/tt.xml"
					if (PlatformUtils.isWindows()) {
						if (file.startsWith("/") && file.charAt(2) == ':') {
							file = file.substring(1);
						}
						file = file.replaceAll("/", "\\\\");
					}
					DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(
							ImpExpResources.format("LABEL_SOURCE", file));
					sourceNode.setAllowsChildren(false);
					root.add(sourceNode);
					// password mode
					if (sourceFile.getMode() == ImpExpEngine.PasswordMode.LEGACY) {
						DefaultMutableTreeNode pwNode = new DefaultMutableTreeNode(
								ImpExpResources.get("LABEL_LEGACY_FILE_FORMAT"));
						root.add(pwNode);
					} else {
						DefaultMutableTreeNode pwNode = new DefaultMutableTreeNode(
								ImpExpResources.format("LABEL_PASSWORDS",
										getImportPWModeString(sourceFile
												.getMode())));
						root.add(pwNode);
					}
					// duplication mode
					DefaultMutableTreeNode darNode = new DefaultMutableTreeNode(
							ImpExpResources.format("LABEL_DUPLICATION_MODE",
									getDuplicatModeString(destFile
											.getDuplicateMode())));
					root.add(darNode);
				}
			}
		}
	}

	/**
	 * A mode with no case here returns "", so its label is shown with a blank value.
	 */
	private static String getDuplicatModeString(Destination.DuplicateMode mode) {
		switch (mode) {
		case REPLACE:
			return ImpExpResources.get("LABEL_DUPLICATION_MODE_REPLACE");
		case RENAME:
			return ImpExpResources.get("LABEL_DUPLICATION_MODE_RENAME");
		}
		return "";
	}

	private static String getImportPWModeString(ImpExpEngine.PasswordMode mode) {
		switch (mode) {
		case STRIP:
			return ImpExpResources.get("LABEL_PASSWORDS_STRIP");
		case KEY:
			return ImpExpResources.get("LABEL_PASSWORDS_IMPORT_KEY");
		case LEGACY:
			return ImpExpResources.get("LABEL_PASSWORDS_LEGACY");
		}
		return "";
	}

	/**
	 * Differs from the import variant only in the label used for KEY.
	 */
	private static String getExportPWModeString(ImpExpEngine.PasswordMode mode) {
		switch (mode) {
		case STRIP:
			return ImpExpResources.get("LABEL_PASSWORDS_STRIP");
		case KEY:
			return ImpExpResources.get("LABEL_PASSWORDS_EXPORT_KEY");
		case LEGACY:
			return ImpExpResources.get("LABEL_PASSWORDS_LEGACY");
		}
		return "";
	}

	@Override
	public String getHelpID() {
		return helpTopicID;
	}

	public class NodeRenderer extends DefaultTreeCellRenderer {
	     private static final long serialVersionUID = 1L;

	     @Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
	        boolean selected, boolean expanded, boolean leaf, int row,
	        boolean hasFocus ) {
	       JLabel l = (JLabel)super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
	       Object currentValue = value;
	       // parent of the current node
	       DefaultMutableTreeNode parent = (DefaultMutableTreeNode)(((DefaultMutableTreeNode)value).getParent());
	       // Tree nodes are not Strings, so their toString, the node's user object text, becomes
	       // the label.
	       if (currentValue != null && !(currentValue instanceof String)) {
	           currentValue = currentValue.toString();
	       }
	       if (currentValue instanceof String) {
	           l.setText((String)currentValue);
	           if (leaf) {
	               l.setIcon(OracleIcons.getIcon("attribute.png"));
	           }
	           // A node whose text equals the export or import dialog title gets the application
	           // icon, the connections node gets the store icon, its children get their named
	           // connection's icon, and every other node gets no icon.
	           if (l.getText().equals(ImpExpResources.get("TITLE_EXPORT_DIALOG"))) {
	                 l.setIcon(OracleIcons.getIcon("application.png"));
	           } else if (l.getText().equals(ImpExpResources.get("TITLE_IMPORT_DIALOG"))) {
	                 l.setIcon(OracleIcons.getIcon("application.png"));
	           } else if (l.getText().equals(ImpExpResources.get("LABEL_CONNECTIONS"))) {
	               l.setIcon(DatabaseConnectionStores.getInstance().getIcon("IdeConnections"));
	           } else if (parent != null && parent.toString().equals(ImpExpResources.get("LABEL_CONNECTIONS"))) {
	               l.setIcon(DatabaseConnection.loadIcon(l.getText()));
	           } else {
	               l.setIcon(null);
	           }
	           return l;
	       }
	       l.setIcon(null);
	       return l;
	     }
	}
}
