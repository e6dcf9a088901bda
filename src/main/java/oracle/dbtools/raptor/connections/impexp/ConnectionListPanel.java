/*
 * Wizard page that shows the source's connections as a checkbox tree under a single root for the
 * source, and on commit records the checked ones in the destination. init reads the source and
 * destination from the traversable context, builds sorted child nodes, and pre-checks each one the
 * destination already holds. It also listens to each node so that Next and Finish are recomputed
 * whenever a check changes. commit rebuilds the destination's copy list from the checked nodes,
 * runs the subclass hook and puts both objects back into the context. Subclasses can add a bottom
 * panel, hook into init and commit, or set exportConnectionList to keep Finish disabled.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.checktree.CheckboxTree;
import oracle.javatools.ui.checktree.TriStateNode;
import oracle.jdeveloper.db.ConnectionException;

class ConnectionListPanel extends ImpExpPanel implements PropertyChangeListener{

  /**
   * Saved by init so that later node events can refresh the buttons; it is null before init runs.
   */
  TraversableContext m_traversableContext;
   
  /**
   * Root node whose user object is the Source; its label and icon come from that source, and its
   * tooltip is empty.
   */
  private static class StoreNode extends TriStateNode {

    private static final long serialVersionUID = 1L;

    StoreNode(Source src) {
      super(src);
    }

    public Icon getIcon() {
      return ((Source) getUserObject()).getIcon();
    }

    public String getLabel() {
      return ((Source) getUserObject()).getLabel();
    }
    
    public String getToolTipText() {
    	return "";
    }
  }

  /**
   * One node per connection name; its label, tooltip and icon are worked out on first use and
   * cached.
   */
  private static class ConnectionNode extends TriStateNode {
    private static final long serialVersionUID = 1L;

    private String m_name;
    private Icon m_icon;
    private Properties m_props;
    private String m_label;
    private String m_tooltip;

    ConnectionNode(String name) {
      super(name);
      m_name = name;
    }

    public String getConnectionName() {
      return m_name;
    }
    public String getToolTipText() {
    	// The tooltip is built once; setConnectionProperties resets only m_label, so a tooltip
    	// built earlier is kept as it is.
    	if (m_tooltip == null) {
    		if (m_props == null) {
    			m_tooltip = m_name;
    		} else {
    			m_tooltip = ImpExpResources.format("CONNECTION_TOOLTIP_FORMAT", m_name,DatabaseConnection.formatDetailsForTooltip(m_props));
    		}
    	}
        return m_tooltip;
    }
    public String getLabel() {
      if (m_label == null) {
        if (m_props == null) {
          m_label = m_name;
        } else {
          m_label = ImpExpResources.format("CONNECTION_NAME_FORMAT",
                                           m_name,
                                           DatabaseConnection.formatDetailsForTooltip(m_props));
        }
      }
      return m_label;
    }

    public Icon getIcon() {
      // The icon is loaded once, by connection name, and then reused.
      if (m_icon == null) {
        m_icon = DatabaseConnection.loadIcon(m_name);
      }
      return m_icon;
    }

    /**
     * Clearing the cached label makes the next getLabel call rebuild it from the new properties.
     */
    protected void setConnectionProperties(Properties props) {
      m_props = props;
      m_label = null;
    }

    protected Properties getConnectionProperties() {
      return m_props;
    }
  }

  private JTree m_tree;
  private Source m_source;
  private Destination m_dest;
  /**
   * Set to true by the export subclass; it keeps Finish disabled on this page.
   */
  boolean exportConnectionList = false;

  protected Boolean getBackButtonState(TraversableContext tc) {
    return null;
  }
  
  /**
   * Next is enabled when the root's tri-state is anything but NO, meaning at least one connection
   * is checked; a root that is not a TriStateNode gives false.
   */
  protected Boolean getNextButtonState(TraversableContext tc) {
	  Object rootNode = m_tree.getModel().getRoot();
      boolean retValue;
      if( rootNode instanceof TriStateNode) {
    	  retValue = (((TriStateNode)m_tree.getModel().getRoot()).getNodeState() != TriStateNode.NodeState.NO);
      } else {
    	  retValue = false;
      }

	  return retValue;		  	
  }
  
  /**
   * Uses the same checked-root rule as Next, and is also false on the export list.
   */
  protected Boolean getFinishButtonState(TraversableContext tc) {
      Object rootNode = m_tree.getModel().getRoot();

      boolean retValue;
      if( rootNode instanceof TriStateNode) {
    	  retValue = (((TriStateNode)m_tree.getModel().getRoot()).getNodeState() != TriStateNode.NodeState.NO);
      } else {
    	  retValue = false;
      }
      return retValue && !isExportConnectionList();
  }
  
  protected JPanel createContentPanel() {
    JPanel pnl = LayoutControl.GBC.createPanel();

    // Tooltip for whichever node is under the mouse; it is an empty string over blank space or any
    // other node type.
    m_tree = new CheckboxTree() {
        public String getToolTipText(MouseEvent event) {
        	TreePath currentPath = this.getPathForLocation(event.getX(), event.getY());
            String toolTip = "";
            if (currentPath != null) {
              Object node = currentPath.getLastPathComponent();
              if (node instanceof ConnectionNode) {
                toolTip = ((ConnectionNode) node).getToolTipText();
              } 
              else if (node instanceof StoreNode) {
                  toolTip = ((StoreNode) node).getToolTipText();
              }
            }
            return toolTip;
        }
    };

    // Register for tooltips
    ToolTipManager.sharedInstance().registerComponent(m_tree);

    JScrollPane jsp = new JScrollPane(m_tree);
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // A visible root, together with the collapse veto below, keeps the source node expanded so its
    // connections stay on screen.
    m_tree.setRootVisible(true);
    m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
      }

      public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // Don't allow the actual root node to collapse
        if (((JTree) event.getSource()).getModel().getRoot() == event.getPath().getLastPathComponent()) {
          throw new ExpandVetoException(event);
        }
      }
    });

    // Only one tree row can be selected at a time.
    TreeSelectionModel tselmdl = new DefaultTreeSelectionModel();
    tselmdl.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    m_tree.setSelectionModel(tselmdl);

    JLabel lbl = new JLabel();
    // Binds the label's mnemonic to the tree.
    ResourceUtils.resLabel(lbl, m_tree, ImpExpResources.getString("CONNECTIONS_LABEL"));
    pnl.add(lbl,
            LayoutControl.GBC.gbc(0, 0, 1, 1,
                                  LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    pnl.add(jsp,
            LayoutControl.GBC.gbc(0, 1, 1, 1,
                                  LayoutControl.GBC.Inset.LINE_START_COMP,
                                  LayoutControl.GBC.Fill.XY,
                                  LayoutControl.GBC.Spring.XY,
                                  LayoutControl.GBC.Anchor.FIRST_LINE_START));

    // Row 2 is added only when a subclass supplies a bottom panel.
    JComponent bottomPanel = createBottomPanel();
    if (bottomPanel != null) {
      pnl.add(bottomPanel,
              LayoutControl.GBC.gbc(0, 2, 1, 1,
                                    LayoutControl.GBC.Inset.LINE_START_COMP,
                                    LayoutControl.GBC.Fill.X));
    }

    return pnl;
  }

  protected JComponent createBottomPanel() {
    // Optional subclass override
    return null;
  }

  /**
   * Rebuilds the whole tree on each call; the only earlier choices that survive are those the
   * destination still records from a previous commit.
   */
  protected final void init(TraversableContext tc) {
	// Assigned first so that any state-change event from the nodes built below can refresh the
	// buttons.
	m_traversableContext = tc;  
    m_source = (Source) tc.get("ImportExport.SOURCE");
    m_dest = (Destination) tc.get("ImportExport.DESTINATION");

    StoreNode root = new StoreNode(m_source);

    try {
      // Sort the connections so the display is easier to read.
      java.util.TreeSet<String> sorted = new TreeSet<String>();
      for (String conn : m_source.listAllConnections()) {
        sorted.add(conn);
      }
      for (String conn : sorted) {
        ConnectionNode child = new ConnectionNode(conn);
        child.setConnectionProperties(m_source.getConnectionProperties(conn));
        child.addPropertyChangeListener(this);
        root.add(child);
        // Returning to this page re-checks exactly what the last commit stored in the destination.
        if (m_dest.isConnectionAddedForCopy(conn)) {
          child.setNodeState(TriStateNode.NodeState.YES);
        } else {
          child.setNodeState(TriStateNode.NodeState.NO);
        }
      }
    } catch (ConnectionException e) {
      // If the source can't be read, an error is shown and the tree is left with only the root.
      MessageDialog.error(m_tree,
                          ImpExpResources.format("FILE_READ_ERROR", m_source.getLabel()),
                          ImpExpResources.getString("FILE_READ_ERROR_TITLE"),
                          null);
      root.removeAllChildren();
    }

    m_tree.setModel(new DefaultTreeModel(root));
    m_tree.setSelectionPath(new TreePath(root));

    // The subclass hook runs after the model is in place, then the buttons are updated.
    initImpl(m_source, m_dest);
    updateButtonStates(tc);
  }
  
  protected void initImpl(Source src, Destination dest) {
    // Optional subclass override
  }

  protected final void commit(TraversableContext tc) throws TraversalException {
    // Cleared first so that a connection unchecked since the last commit is dropped from the copy
    // list.
    m_dest.clearConnectionCopyList();

    // Depth-first traversal reaches every node; only connection nodes in state YES are added, each
    // with the properties read in init.
    for (Enumeration e = ((TriStateNode) m_tree.getModel().getRoot()).depthFirstEnumeration();
         e.hasMoreElements(); ) {
      Object obj = e.nextElement();
      if (obj instanceof ConnectionNode) {
        ConnectionNode node = (ConnectionNode) obj;
        if (node.getNodeState() == TriStateNode.NodeState.YES) {
          String name = node.getConnectionName();
          m_dest.addConnectionForCopy(name, node.getConnectionProperties());
        }
      }
    }

    commitImpl(m_source, m_dest);

    // The same source and destination objects are put back under their keys.
    tc.put("ImportExport.SOURCE", m_source);
    tc.put("ImportExport.DESTINATION", m_dest);
  }
  
  protected void commitImpl(Source src, Destination dest) throws TraversalException {
    // Optional subclass override
  }
  
  public void propertyChange(PropertyChangeEvent evt){
	  String srcPropertyName = evt.getPropertyName();
	  // Only PROP_STATE_CHANGE events from connection nodes refresh the buttons; events from the
	  // root are ignored.
	  if( evt.getSource() instanceof ConnectionNode && srcPropertyName == "PROP_STATE_CHANGE"){
		  checkNextState();
	  }
  }
  
  private void checkNextState(){
	  updateButtonStates(m_traversableContext);
  }

public boolean isExportConnectionList() {
	return exportConnectionList;
}
}
