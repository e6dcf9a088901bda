/*
 * Builds a search panel where the user picks a database connection, types a name and ticks a
 * checkbox tree to choose schemas, object types, code sources, columns, dependencies and, on newer
 * databases, identifier types and usages, then queues a background query task. createGUI wires the
 * controls and fills the tree. refreshSchemas and refreshTypeUsage rebuild the
 * connection-dependent branches of the shared tree model whenever the connection changes. doSearch
 * reads the ticks back through getSelectedNodes and isSelected. Each search is logged to history
 * as dotted index paths of ticked nodes, which later seed schema defaults and restore the tree.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.checktree.CheckboxTree;
import oracle.javatools.ui.checktree.TriStateNode;
import oracle.javatools.ui.checktree.TriStateNode.NodeState;

/**
 * Branches under the hidden root are located by comparing labels, and their positions matter.
 * After createGUI with a connection to an 11g or later database, root children are ordered:
 * schemas 0, object types 1, identifier types 2, identifier usages 3, columns 4, code 5,
 * dependencies 6.
 */
public class InputTreePanel extends BaseSearchPanel {
	private Logger logger = java.util.logging.Logger.getLogger(SearchPanel.class
			.getName());

	private static final long serialVersionUID = 1L;

	private DBConnectionComboBox _dbSelector;
	/**
	 * Identifier types offered for any database with major version 11 or higher.
	 */
	static final String[] identifierTypes11 = { "ASSOC ARRAY", //$NON-NLS-1$
			"BFILE DATATYPE", //$NON-NLS-1$
			"BLOB DATATYPE", //$NON-NLS-1$
			"BOOLEAN DATATYPE", //$NON-NLS-1$
			"CHARACTER DATATYPE", "CLOB DATATYPE", //$NON-NLS-1$ //$NON-NLS-2$
			"CONSTANT", "CURSOR", //$NON-NLS-1$ //$NON-NLS-2$
			"DATE DATATYPE", //$NON-NLS-1$
			"EXCEPTION", "FORMAL IN", "FORMAL IN OUT", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"FORMAL OUT", "FUNCTION", "INDEX TABLE", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"INTERVAL DATATYPE", "ITERATOR", "LABEL", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"LIBRARY", "NESTED TABLE", //$NON-NLS-3$ //$NON-NLS-1$
			"NUMBER DATATYPE", "OBJECT", "OPAQUE", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"PACKAGE", "PROCEDURE", "RECORD", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"REFCURSOR", "SUBTYPE", "SYNONYM", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"TIME DATATYPE", //$NON-NLS-1$
			"TIMESTAMP DATATYPE", //$NON-NLS-1$
			"TRIGGER", "UROWID", "VARIABLE", //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
			"VARRAY", //$NON-NLS-1$
	};
	/**
	 * Extra identifier types appended to the base list only for version 12.2 and for any major
	 * version above 12.
	 */
	static final String[] identifierTypes12_2_increment = { "TABLE", //$NON-NLS-1$
			"VIEW", //$NON-NLS-1$
			"SEQUENCE", //$NON-NLS-1$
			"ALIAS", //$NON-NLS-1$
			"COLUMN", //$NON-NLS-1$
			"MATERIALIZED VIEW", //$NON-NLS-1$
			"OPERATOR", //$NON-NLS-1$
	};

	/**
	 * With 12 and 1 the initializer picks the base list, so the field holds identifierTypes11
	 * until a connection reports a newer version.
	 */
	static String[] identifierTypes = refreshIdentifierTypes(12, 1);

	/**
	 * Overwrites the shared static identifierTypes field and also returns it. Worked cases: 12.2
	 * and 19.3 give the base list plus the increment, 38 + 7 = 45 entries, while 11.2, 12.1 and
	 * 12.3 give the base list only.
	 */
	static String[] refreshIdentifierTypes(int majorVersion, int minorVersion) {
		if (12 < majorVersion || (12 == majorVersion && minorVersion == 2)) {
			identifierTypes = new String[identifierTypes11.length
					+ identifierTypes12_2_increment.length];
			System.arraycopy(identifierTypes11, 0, identifierTypes, 0,
					identifierTypes11.length);
			System.arraycopy(identifierTypes12_2_increment, 0, identifierTypes,
					identifierTypes11.length,
					identifierTypes12_2_increment.length);
		} else {
			// The field then refers to the same base array rather than a copy.
			identifierTypes = identifierTypes11;
		}
		return identifierTypes;
	}

	/**
	 * Children of the all-object-types branch, all ticked when the branch is built.
	 */
	static final String[] objTypes = { "TABLE", "VIEW", //$NON-NLS-1$ //$NON-NLS-2$
			"SYNONYM", "INDEX", //$NON-NLS-1$ //$NON-NLS-2$
			"PACKAGE", "PACKAGE BODY", //$NON-NLS-1$ //$NON-NLS-2$
			"SEQUENCE", "TYPE BODY", //$NON-NLS-1$ //$NON-NLS-2$
			"FUNCTION", "PROCEDURE", //$NON-NLS-1$ //$NON-NLS-2$
			"TRIGGER", "TYPE", //$NON-NLS-1$ //$NON-NLS-2$
			"LIBRARY", "MATERIALIZED VIEW", //$NON-NLS-1$ //$NON-NLS-2$
			"MATERIALIZED VIEW LOG", "DATABASE LINK", //$NON-NLS-1$ //$NON-NLS-2$
			"OPERATOR" //$NON-NLS-1$
	};
	/**
	 * Children of the all-identifier-usages branch, added unticked.
	 */
	static final String[] identifierUsages = { "ASSIGNMENT", //$NON-NLS-1$
			"CALL", //$NON-NLS-1$
			"DECLARATION", //$NON-NLS-1$
			"DEFINITION", //$NON-NLS-1$
			"REFERENCE" //$NON-NLS-1$
	};
	JTextField fldName = new JTextField();
	private JButton lookupButton = new JButton(StringUtils.stripMnemonic(ControlsArb.getString("_LABEL_GO")), OracleIcons.getIcon("find.png"));
	/**
	 * Set by the schema-loading worker from the current-user query and read by the all-schemas
	 * override and by the default-ticking rule in done.
	 */
	String currentSchema;

	public InputTreePanel() {
		super(new BorderLayout());
	}

	@Override
	public URL getSelectedURL() {
		// Method not needed
		return null;
	}

	protected String getConnectionName() {
		return _dbSelector.getCurrentConnectionName();
	}

	public JList getResultsList() {
		// Method not needed
		return null;
	}

	protected int getSelectionMode() {
		// Method not needed
		return 0;
	}

	// The root node
	private DefaultMutableTreeNode root = new TriStateNode("Guava"); //$NON-NLS-1$
	// A tree model we can modify on the fly
	private DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private CheckboxTree tree;

	/**
	 * initConnection must run first because getConnection and getConnectionName read _dbSelector.
	 * The CheckboxTree is built only after every static branch is in the model, and the history
	 * auto-completer is attached last because it needs both the field and the tree.
	 */
	public void createGUI() {
		initConnection();
		fldName.getAccessibleContext().setAccessibleName(
				ControlsArb.getString("LABEL_NAME"));
		fldName.setToolTipText(ControlsArb
				.getString("SearchPanel.NAME_TOOLTIP"));
		fldName.setName("objectname");
		lookupButton.setMnemonic(StringUtils.getMnemonicKeyCode(ControlsArb.getString("_LABEL_GO")));
		lookupButton.setToolTipText(ControlsArb.getString("LABEL_LOOKUP"));
		lookupButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The Go button stops with an error dialog when no connection can be obtained. The
				// Enter key path relies on the connection-name check inside doSearch instead.
				if (getConnection() != null) {
					doSearch();
				} else {
					MessageDialog
							.error(Ide.getMainWindow(),
									ControlsArb
											.getString("MSG_MISSING_CONN"), //$NON-NLS-1$
									ControlsArb
											.getString("MSG_MISSING_INFO"), null); //$NON-NLS-1$
				}
			}
		});
		JPanel container = new JPanel(new GridBagLayout());
		container.add(_dbSelector.getJComboBox(),
				new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
						GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0),
						0, 0));
		fldName.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					doSearch();
				}
			}
		});
		container.add(fldName, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(1, 1, 0, 0), 10, 0));
		container.add(lookupButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 1,
						0, 0), 0, 0));

		// The same connection is passed to both refresh calls, so the schema and identifier
		// branches describe one database.
		Connection conn= getConnection();
		refreshSchemas(conn);

		addObjectTypes();
		addColumns();

		addAllSource();
		addAllDependencies();

		// Must follow the fixed branches, because it inserts the identifier branches at root
		// indexes 2 and 3.
		refreshTypeUsage(conn);

		tree = new CheckboxTree(treeModel) {
			@Override
			public String getToolTipText(MouseEvent evt) {
				// Returns no tooltip when the pointer is not over a row.
				if (getRowForLocation(evt.getX(), evt.getY()) == -1)
					return null;
				DefaultMutableTreeNode curPath = (DefaultMutableTreeNode) getPathForLocation(
						evt.getX(), evt.getY()).getLastPathComponent();
				Object o = curPath.getUserObject();
				// Identity comparison matches only when the node's user object is the same string
				// instance as the label constant used to build it, so a copied or rebuilt label
				// string would get no tooltip.
				if (o == ALL_SCHEMAS)
					return ControlsArb.getString("ALL_SCHEMAS_TOOLTIP");
				if (o == ALL_OBJECTS)
					return ControlsArb.getString("ALL_OBJECT_TYPES_TOOLTIP");
				if (o == ALL_ID_TYPES)
					return ControlsArb
							.getString("ALL_IDENTIFIER_TYPES_TOOLTIP");
				if (o == ALL_ID_USAGES)
					return ControlsArb
							.getString("ALL_IDENTIFIER_USAGES_TOOLTIP");

				if (o == COLUMNS)
					return ControlsArb.getString("COLUMNS_TOOLTIP");
				if (o == CODE)
					return ControlsArb.getString("CODE_TOOLTIP");
				if (o == ALL_SOURCE)
					return ControlsArb.getString("ALL_SOURCE_TOOLTIP");
				if (o == STATEMENTS)
					return ControlsArb.getString("STATEMENTS_TOOLTIP");
				if (o == ALL_VIEWS)
					return ControlsArb.getString("VIEWS_TOOLTIP");
				if (o == ORDS)
					return ControlsArb.getString("ORDS_TOOLTIP");
				if (o == ALL_DEPENDENCIES)
					return ControlsArb.getString("DEPENDENCIES_TOOLTIP");

				return null;
			}
		};
		ToolTipManager.sharedInstance().registerComponent(tree);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Removes the tree's own key listener, found by its class name prefix, so that the space
		// key is handled only by the listener added below.
		KeyListener[] listeners = tree.getKeyListeners();
		KeyListener match = null;
		for (int i = 0; i < listeners.length; i++) {
			KeyListener keyListener = listeners[i];
			if (keyListener.getClass().getName().startsWith("oracle.javatools.ui.checktree.CheckboxTree")) { //$NON-NLS-1$
				match = keyListener;
				break;
			}
		}
		if (match != null) {
			tree.removeKeyListener(match);
		}
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() != KeyEvent.VK_SPACE) {
					return;
				}
				// Nothing is selected when getSelectionRows returns null.
				int[] rows = tree.getSelectionRows();
				if (rows == null) {
					return;
				}
				// Each selected row toggles independently: YES becomes NO, while NO or PARTIAL
				// becomes YES. Reaching a read-only node stops processing of the remaining rows.
				for (int i : rows) {
					TreePath tp = tree.getPathForRow(i);
					if (tp.getLastPathComponent() instanceof TriStateNode) {
						TriStateNode tsn = (TriStateNode) tp
								.getLastPathComponent();
						if (tsn.isReadOnly())
							return;
						if (tsn.getNodeState() == NodeState.YES) {
							tsn.setNodeState(NodeState.NO);
						} else {
							tsn.setNodeState(NodeState.YES);
						}
						repaint();
					}
				}
			}
		});

		JScrollPane treePane = new JScrollPane(tree);
		// The tree takes grid row 6, spans five columns and ten rows, and has weight 1.0 in both
		// directions, so it absorbs all spare space.
		container.add(treePane, new GridBagConstraints(0, 6, 5, 10, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
						1, 1, 0, 0), 0, 0));
		this.add(container, BorderLayout.CENTER);

		// Lets the combo box be reset when the selected connection is closed, removed or modified.
		Connections.getInstance().addConnectionListener(renameListener);
		new AutoCompleter(fldName) {

			@Override
			protected boolean updateListData() {
				// Keeps history entries whose text starts with the typed text and that belong to
				// the current connection. The loop checks the size after adding, so the list stops
				// at 11 entries.
				String search = textComp.getText();
				List<PastLookup> possible = new LinkedList<PastLookup>();
				String currentConnection = getConnectionName();
				for (PastLookup itr : SerializedData.getInstance().getHistory()) {
					// clear out anything that doesn't match the beginning of
					// the text
					if (itr.toString().startsWith(search)) {
						if (itr.connection.equals(currentConnection)) {
							possible.add(itr);
						}
					}
					if (10 < possible.size()) {
						// do not bother with longer lists
						break;
					}
				}
				list.setListData(possible.toArray(new PastLookup[0]));
				return true;
			}

			@Override
			protected void acceptedListItem(PastLookup selected) {
				// Null selections and the "..." placeholder entry change nothing.
				if (selected == null || "...".equals(selected.toString())) { //$NON-NLS-1$
					return;
				}
				// Only the untyped remainder of the suggestion is inserted. Typing "EMP" and
				// accepting "EMPLOYEES" inserts "LOYEES" at the caret, after the tree ticks have
				// been restored from that entry.
				int caretPosition = textComp.getText().length();
				try {
					selected.setOptions("", root); //$NON-NLS-1$
					tree.repaint();
					textComp.getDocument().insertString(
							textComp.getCaretPosition(),
							selected.toString().substring(caretPosition), null);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		};

	}

	static final String ALL_SCHEMAS = ControlsArb
			.getString("FIND_OBJECT_ALL_SCHEMAS");

	/**
	 * Replaces the schema branch with a fresh, empty one at root index 0 right away, so the branch
	 * exists even without a connection. The user list is then filled in asynchronously.
	 */
	private void refreshSchemas(final Connection conn) {
		TriStateNode allSchemas = (TriStateNode) find(root, ALL_SCHEMAS);
		if (allSchemas != null) {
			treeModel.removeNodeFromParent(allSchemas);
		}

		// Unticking all schemas does not leave the branch empty. The current user's schema is
		// re-ticked and the parent is shown as PARTIAL. If currentSchema is not yet loaded or not
		// listed, the branch stays NO.
		allSchemas = new TriStateNode(ALL_SCHEMAS) {
			@Override
			public void setNodeState(NodeState nodeState, boolean test,
					boolean fireEvent) {
				super.setNodeState(nodeState, false, fireEvent);
				if (nodeState == NodeState.NO) {
					TriStateNode user = (TriStateNode) find(this, currentSchema);
					if (user == null) {
						return;
					}
					user.setNodeState(NodeState.YES, false, false);
					super.setNodeState(NodeState.PARTIAL, false, false);
				}
			}
		};
		treeModel.insertNodeInto(allSchemas, root, 0);
		if (conn == null) {
			return;
		}

		final TriStateNode finalSchemas = allSchemas;
		// The database queries run in doInBackground, off the event thread. Tree changes happen in
		// done, which Swing runs on the event thread.
		new SwingWorker<Void, Object>() {

			List<String> list = new LinkedList<String>();

			@Override
			protected Void doInBackground() throws Exception {
				DBUtil dbUtil = DBUtil.getInstance(conn);
				currentSchema = dbUtil
						.executeReturnOneCol("SELECT USER FROM DUAL"); //$NON-NLS-1$
				// Usernames are collected in sorted order. This order matters, because child index
				// d is matched against index paths stored in history.
				List<Map> l = dbUtil
						.executeReturnList(
								"SELECT USERNAME FROM SYS.ALL_USERS ORDER BY USERNAME", Collections.emptyMap()); //$NON-NLS-1$
				for (Map m : l) {
					list.add((String) m.get("USERNAME")); //$NON-NLS-1$
				}
				return null;
			}

			@Override
			protected void done() {
				// are there matching search elements in the history?
				List<PastLookup> possible = new LinkedList<PastLookup>();
				// Uses at most 11 of this connection's history entries as votes.
				for (PastLookup itr : SerializedData.getInstance().getHistory()) {
					if (itr.connection.equals(getConnectionName())) {
						possible.add(itr);
					}
					if (10 < possible.size()) {
						// do not bother with longer lists
						break;
					}
				}
				int d = -1;
				int matchCount = 0;
				for (String s : list) {
					d++;
					TriStateNode tsn = new TriStateNode(s);
					// by default use this, but try to optimize using history
					boolean dft = false;

					// Worked rule for other schemas: with 5 history entries, a schema ticked in 3
					// of them gets 5 < 6 and is ticked, but one ticked in 2 gets 5 < 4 and stays
					// unticked.
					if (tsn.getLabel().equals(currentSchema)) {
						// current user schema is always set
						dft = true;
					} else {
						// select the schema if it was selected in more than
						// half of the recent lookups on this connection
						int cw = 0;
						for (PastLookup search : possible) {
							if (isSelected(search, d)) {
								cw++;
							}
						}
						if (possible.size() < cw * 2) {
							dft = true;
						}
						// default to selected if there is no history
						if (possible.size() == 0) {
							dft = true;
						}
					}
					if (dft) {
						matchCount++;
					}
					tsn.setNodeState(
							dft ? NodeState.YES : NodeState.NO, false, false);
					TriStateNode tsnp = finalSchemas;
					tsnp.add(tsn);

				}
				// The parent state summarizes the children. For example, 3 schemas with 1 ticked
				// gives PARTIAL. An empty user list leaves the parent in its initial state.
				if (list.size() > 1) {
					if (matchCount == 0) {
						finalSchemas.setNodeState(
								NodeState.NO, false, false);
					} else if (matchCount == list.size()) {
						finalSchemas.setNodeState(
								NodeState.YES, false, false);
					} else {
						finalSchemas.setNodeState(
								NodeState.PARTIAL, false, false);
					}
				} else if (list.size() == 1) {
					if (matchCount == 0) {
						finalSchemas.setNodeState(
								NodeState.NO, false, false);
					} else {
						finalSchemas.setNodeState(
								NodeState.YES, false, false);
					}
				}

				// The ORDS node sits under the code branch after all source and all views, and
				// after statements when that node exists. min(3, count) gives index 3 with
				// statements present and index 2 without.
				TriStateNode o = (TriStateNode) find(root, ORDS);
				if (o != null) {
					// remove any node left from a previous connection
					treeModel.removeNodeFromParent(o);
				}
				// The node is offered only when a schema literally named ORDS_METADATA appears in
				// the user list.
				boolean hasORDS = list.contains("ORDS_METADATA"); //$NON-NLS-1$
				if (hasORDS) {
					TriStateNode tsn = new TriStateNode(ORDS);
					tsn.setNodeState(NodeState.NO);
					TriStateNode code = (TriStateNode) find(root, CODE);
					treeModel.insertNodeInto(tsn, code, Math.min(3, code.getChildCount()));
				}
			}

			// Checks for the exact path ".0.i", which assumes the schema branch is root child 0,
			// as refreshSchemas guarantees.
			private boolean isSelected(PastLookup search, int i) {
				return search.notStandardOptions
						.contains(".0." + i); //$NON-NLS-1$
			}
		}.execute();
	}

	static final String ALL_OBJECTS = ControlsArb
			.getString("FIND_OBJECT_ALL_OBJECT_TYPES");

	/**
	 * Adds the branch directly to root, without model events, because it runs before the tree view
	 * exists.
	 */
	private void addObjectTypes() {
		TriStateNode allObjTypes = new TriStateNode(ALL_OBJECTS);
		root.add(allObjTypes);
		for (String string : objTypes) {
			allObjTypes.add(new TriStateNode(string));
		}
		for (int i = 0; i < allObjTypes.getChildCount(); i++) {
			TriStateNode tsn = (TriStateNode) allObjTypes.getChildAt(i);
			tsn.setNodeState(NodeState.YES);
		}
	}

	static final String ALL_SOURCE = ControlsArb
			.getString("FIND_OBJECT_ALL_SOURCE_LINES");
	static final String ALL_VIEWS = ControlsArb
			.getString("FIND_OBJECT_ALL_VIEWS");
	static final String ORDS = ControlsArb.getString("FIND_OBJECT_ORDS");
	static final String CODE = ControlsArb.getString("FIND_OBJECT_CODE");
	/**
	 * One code node per panel holds all source, all views and, when the database version allows,
	 * statements and ORDS.
	 */
	TriStateNode code = new TriStateNode(CODE);

	/**
	 * Both source options start unticked, and the code branch becomes a root child only here.
	 */
	private void addAllSource() {
		TriStateNode allSource = new TriStateNode(ALL_SOURCE);
		code.add(allSource);
		allSource.setNodeState(NodeState.NO);
		TriStateNode allViews = new TriStateNode(ALL_VIEWS);
		code.add(allViews);
		allViews.setNodeState(NodeState.NO);
		root.add(code);

	}

	static final String STATEMENTS = ControlsArb
			.getString("FIND_OBJECT_STATEMENTS");

	/**
	 * Inserted through the model at index 2, right after all source and all views, so a visible
	 * tree is notified.
	 */
	private void addStatements() {
		TriStateNode statements = new TriStateNode(STATEMENTS);
		treeModel.insertNodeInto(statements, code, 2);
	}

	static final String COLUMNS = ControlsArb
			.getString("FIND_OBJECT_COLUMNS");

	private void addColumns() {
		root.add(new TriStateNode(COLUMNS));
	}

	static final String ALL_DEPENDENCIES = ControlsArb
			.getString("FIND_OBJECT_ALL_DEPENDENCIES");

	private void addAllDependencies() {
		root.add(new TriStateNode(ALL_DEPENDENCIES));
	}

	static final String ALL_ID_TYPES = ControlsArb
			.getString("FIND_OBJECT_ALL_IDENTIFIER_TYPES");
	static final String ALL_ID_USAGES = ControlsArb
			.getString("FIND_OBJECT_ALL_IDENTIFIER_USAGES");
	static final int pixels = 24;

	/**
	 * First removes both identifier branches and the statements node, so repeated calls never
	 * duplicate them. They stay absent when there is no connection, when the version is below 11
	 * or unknown, or when an exception occurs. Worked cases: 19.3 adds statements and 45
	 * identifier types, while 11.2 adds 38 types and no statements.
	 */
	private void refreshTypeUsage(Connection conn) {
		DefaultMutableTreeNode onlyCheck = find(root, ALL_ID_TYPES);
		if (onlyCheck != null) {
			treeModel.removeNodeFromParent(onlyCheck);
		}
		onlyCheck = find(root, ALL_ID_USAGES);
		if (onlyCheck != null) {
			treeModel.removeNodeFromParent(onlyCheck);
		}
		onlyCheck = find(root, STATEMENTS);
		if (onlyCheck != null) {
			treeModel.removeNodeFromParent(onlyCheck);
		}
		if (conn == null) {
			return;
		}
		int majorVersion, minorVersion;
		try {
			// In test mode the version comes from JDBC metadata. Otherwise it comes from the
			// version tracker, whose array gives the major and minor numbers at positions 0 and 1.
			if (isTest) {
				DatabaseMetaData metaData;

				metaData = conn.getMetaData();
				majorVersion = metaData.getDatabaseMajorVersion();
				minorVersion = metaData.getDatabaseMinorVersion();
				if (majorVersion < 11) {
					return;
				}
				if (12 < majorVersion
						|| (12 == majorVersion && minorVersion == 2)) {
					addStatements();
				}
				refreshIdentifierTypes(majorVersion, minorVersion);
			} else {
				Version dbVersion = RaptorVersionTracker.getDbVersion(conn);

				if (dbVersion == null) {
					return;
				}
				majorVersion = dbVersion.toIntArray()[0];
				minorVersion = dbVersion.toIntArray()[1];
				if (majorVersion < 11) {
					return;
				}
				if (12 < majorVersion
						|| (12 == majorVersion && minorVersion == 2)) {
					addStatements();
				}
				refreshIdentifierTypes(majorVersion, minorVersion);
			}
			// Identifier types land at root index 2 and usages at 3, directly after schemas and
			// object types.
			addIdentifierTypes();
			addIdentifierUsages();
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private void addIdentifierTypes() {
		TriStateNode allIdentifierTypes = new TriStateNode(ALL_ID_TYPES);
		treeModel.insertNodeInto(allIdentifierTypes, root, 2);
		for (String string : identifierTypes) {
			allIdentifierTypes.add(new TriStateNode(string));
		}
	}

	private void addIdentifierUsages() {
		TriStateNode allIdentifierUsages = new TriStateNode(ALL_ID_USAGES);
		treeModel.insertNodeInto(allIdentifierUsages, root, 3);
		for (String string : identifierUsages) {
			allIdentifierUsages.add(new TriStateNode(string));
		}
	}

	/**
	 * A history entry is logged only when the schema branch is not fully unticked. The recorded
	 * paths are the ticked nodes found by scanOptions.
	 */
	void doSearch() {
		String connection = getConnectionName();
		if (connection == null) {
			MessageDialog.information(Ide.getMainWindow(),
					ControlsArb.getString("FIND_OBJECT_GET_CONNECTION"),
					ControlsArb.getString("FIND_OBJECT_NO_CONNECTION"), null);
			return;
		}
		String input = fldName.getText();
		String[] schemas = getSchemaNames();
		if (schemas != null) {
			SerializedData.getInstance().logHistory(
					new PastLookup(connection, input, scanOptions("", root), //$NON-NLS-1$
							captureOptions()));
		}
		String[] objectTypes = getObjectTypes();
		// When no identifier branches exist, getSelectedNodes throws AssertionError "N/A", which
		// is swallowed and leaves both arrays null. If types throws, usages is never read. Any
		// other assertion message is logged as severe.
		String[] ids = null;
		String[] usages = null;
		try{
			ids = getIdentifierTypes();
			usages = getIdentifierUsages();
		}catch(AssertionError e){
			if (!"N/A".equals(e.getMessage())) { //$NON-NLS-1$
				logger.severe(e.getMessage());
			}
		}

		// Each branch array is null when the branch is NO, empty when it is YES, and lists ticked
		// children when PARTIAL. Flags for absent nodes such as statements or ORDS come through as
		// false.
		RaptorTaskManager
				.getInstance()
				.addTask(
						new QueryTask(input, connection, objectTypes, schemas,
								ids, usages, isSelected(COLUMNS),
								isSelected(ALL_SOURCE), isSelected(STATEMENTS),
								isSelected(ALL_VIEWS), isSelected(ORDS), true,
								isSelected(ALL_DEPENDENCIES)));
	}

	private ImageIcon captureOptions() {
		return null;
	}

	/**
	 * Depth-first walk that records the path of every YES node. The root is "", its first child
	 * ".0", and that child's third child ".0.2".
	 */
	private List<String> scanOptions(String i, TreeNode n) {
		List<String> ret = new LinkedList<String>();
		if (n instanceof TriStateNode) {
			TriStateNode tsn = (TriStateNode) n;
			TriStateNode.NodeState o = tsn.getNodeState();
			if (o == NodeState.YES) {
				ret.add(i);
			}
		}
		for (int j = 0; j < n.getChildCount(); j++) {
			TreeNode node = n.getChildAt(j);
			ret.addAll(scanOptions(i + "." + j, node)); //$NON-NLS-1$
		}
		return ret;
	}

	/**
	 * Handles a variety of GUI revalidation events relating to change in DB
	 * selection
	 */
	private void initConnection() {
		_dbSelector = new OracleConnectionComboBox();
		// Changing the connection rebuilds both connection-dependent branches, then reapplies
		// ticks from the first history entry for the new connection.
		_dbSelector.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String connectionName = _dbSelector.getCurrentConnectionName();
				Connection connection = getConnection();
				refreshSchemas(connection);
				refreshTypeUsage(connection);
				restoreTreeOptions(connectionName);
			}
		});
	    _dbSelector.getAccessibleContext().setAccessibleName(ControlsArb.getString("SearchPanel.1")); //$NON-NLS-1$
	      _dbSelector.getJComboBox().setName("Connection"); //$NON-NLS-1$
	}

	protected void restoreTreeOptions(String connectionName) {
		List<PastLookup> history = SerializedData.getInstance().getHistory();
		// History is scanned in stored order and only the first matching entry is applied. The
		// tree must already exist, because it is repainted.
		for (PastLookup itr : history) {
			if (itr.connection.equals(connectionName)) {
				itr.setOptions("", root); //$NON-NLS-1$
				tree.repaint();
				break;
			}
		}
	}

	/**
	 * Selects the connection in the combo box and then refreshes the branches directly from the
	 * named connection. A null input leaves the name field as it is.
	 */
	public void setConnectionAndInput(String connection, String input)
			throws DBException {
		_dbSelector.setCurrentConnection(connection);

		Connection conn = Connections.getInstance().getConnection(connection);
		refreshSchemas(conn);
		refreshTypeUsage(conn);
		if (input != null) {
			fldName.setText(input);
		}
	}

	/**
	 * Clears the combo selection when any connection is closed or removed, and on modification
	 * events with ID 3. Other events are ignored.
	 */
	ConnectionListener renameListener = new ConnectionListener() {
		public void connectionAdded(ConnectionEvent evt) {
			// Empty implementation
		}

		public void connectionClosed(ConnectionEvent evt) {
			// Gets closed - might be selected in combo - reset combo
			_dbSelector.setCurrentConnection(null);
		}

		public void connectionModified(ConnectionEvent evt) {
			switch (evt.getID()) {
			case 3:
				// might be selected in combo - reset combo
				_dbSelector.setCurrentConnection(null);
				break;
			default:
				break;
			}
		}

		public void connectionOpened(ConnectionEvent evt) {
			// Empty implementation
		}

		public void connectionRemoved(ConnectionEvent evt) {
			// Gets removed - might be selected in combo - reset combo
			_dbSelector.setCurrentConnection(null);
		}

		public void connectionRenamed(ConnectionEvent evt) {
			// Empty implementation
		}
	};

	/**
	 * Connection details for the test path are taken from TabCol.
	 */
	final static String host = TabCol.host;
	final static String user = TabCol.user;
	final static String pwd = TabCol.pwd;

	/**
	 * In test mode the JDBC driver is loaded by class name and a direct connection is opened. A
	 * network-adapter failure returns null, and other failures also leave conn null. Otherwise the
	 * connection is looked up by the combo's name, and a DBException shows an error dialog and
	 * yields null.
	 */
	protected Connection getConnection() {
		Connection conn = null;
		if (isTest) {
			// check if test environment available and tests pass
			try {
				Class.forName("oracle.jdbc.OracleDriver"); //$NON-NLS-1$
				conn = DriverManager.getConnection(host, user, pwd);
			} catch (Exception e) {
				if (e.getMessage().contains(
						"IO Error: The Network Adapter could not est")) { //$NON-NLS-1$
					return null;
				}
			}
		} else {
			try {
				conn = Connections.getInstance().getConnection(
						getConnectionName());
			} catch (DBException e) {
				MessageDialog.error(Ide.getMainWindow(), e.getMessage(),
						ControlsArb.getString("ErrorEncountered"), null);
			}
		}
		return conn;
	}

	protected String[] getSchemaNames() {
		return getSelectedNodes(ALL_SCHEMAS);
	}

	protected String[] getObjectTypes() {
		return getSelectedNodes(ALL_OBJECTS);
	}

	protected String[] getIdentifierTypes() {
		return getSelectedNodes(ALL_ID_TYPES);
	}

	protected String[] getIdentifierUsages() {
		return getSelectedNodes(ALL_ID_USAGES);
	}

	/**
	 * Looks only at direct children of root, matched by label, and counts only children that are
	 * exactly YES, one level deep. Example: object types with TABLE and VIEW ticked is PARTIAL and
	 * returns {"TABLE", "VIEW"}. A missing branch throws AssertionError "N/A".
	 */
	private String[] getSelectedNodes(String nodeName) {
		TriStateNode tsn = null;
		for (int i = 0; i < root.getChildCount(); i++) {
			TreeNode node = root.getChildAt(i);
			if (node.toString().equals(nodeName)) {
				tsn = (TriStateNode) node;
				break;
			}
		}
		if (tsn == null) {
			throw new AssertionError("N/A"); //$NON-NLS-1$
		}
		if (tsn.getNodeState() == NodeState.NO) {
			return null;
		}
		if (tsn.getNodeState() == NodeState.YES) {
			return new String[0];
		}
		LinkedList<String> values = new LinkedList<String>();
		for (int i = 0; i < tsn.getChildCount(); i++) {
			TriStateNode child = (TriStateNode) tsn.getChildAt(i);
			if (child.getNodeState() == NodeState.YES) {
				values.add(child.toString());
			}
		}
		return values.toArray(new String[0]);
	}

	/**
	 * Pre-order depth-first search that checks the node itself first and returns the first label
	 * match. Duplicate labels, such as TABLE under both object types and identifier types, resolve
	 * to whichever comes first.
	 */
	private DefaultMutableTreeNode find(DefaultMutableTreeNode node, String name) {
		if (node.toString().equals(name)) {
			return node;
		}
		int childCount = node.getChildCount();
		for (int i = 0; i < childCount; i++) {
			DefaultMutableTreeNode dmtn = find(
					(DefaultMutableTreeNode) node.getChildAt(i), name);
			if (dmtn != null) {
				return dmtn;
			}
		}
		return null;
	}

	private boolean isSelected(String nodeName) {
		DefaultMutableTreeNode tsn = find(root, nodeName);
		if (tsn == null) {
			// this can happen if we have no connection or the connection does
			// not allow this attribute.
			return false;
		}
		// A PARTIAL node counts as not selected.
		return ((TriStateNode) tsn).getNodeState() == NodeState.YES;
	}

	/**
	 * Switches getConnection and refreshTypeUsage to their direct JDBC path.
	 */
	private static boolean isTest;
}
