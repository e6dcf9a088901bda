/*
 * Abstract editor that shows a parent query grid above a tabbed set of child grids in a vertical
 * split pane. Selecting a parent row reads its first column as a number, and that value is bound
 * into the active tab's child query, which is then rerun. Switching tabs reruns the newly selected
 * tab with the last selected value. Subclasses supply parentQuery, plus childQueries and tabNames
 * aligned by index, and may override popupMenu to add right-click items on the tabs. getGUI builds
 * the view once until update(null) clears ret. parentTbl, childTbls and tabbedPane survive a
 * rebuild, and listenersAdded keeps their listeners from being added twice.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.controls.grid.ColumnAutoSizer;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.treetable.QueryModel;
import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.editors.AbstractDBEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorQueryUtils;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.treetable.JTreeTable;
import oracle.javatools.ui.treetable.TreeTableModelAdapter;
import oracle.javatools.util.ModelUtil;
import oracle.sql.NUMBER;

abstract public class MasterDetailPanel extends AbstractDBEditor{
    /**
     * A non-null ret means the view has been built; update(null) resets it.
     */
    private JSplitPane ret;
    public ResultSetTable parentTbl;
    /**
     * Indexed like childQueries and tabNames. Each entry is either a ResultSetTable or, for
     * hierarchical queries, a JTreeTable.
     */
    protected JTable[] childTbls;
    /**
     * The tabbed pane is final and reused across rebuilds, so its tabs and listeners persist when
     * ret is recreated.
     */
    protected final JTabbedPane tabbedPane = new JTabbedPane();
    private IdeAction _refreshAction;
    private IdeAction _toolbarAction;
    static final int REFRESH_EDITOR_CMD_ID =
        Ide.findOrCreateCmdID("Refresh_Tbl_Editor");

    
    public MasterDetailPanel() {
    }

    public void open() {
        // Scrolling is disabled at editor level because the parent grid and each tab are wrapped
        // in their own scroll panes.
        setEditorAttribute("horizontal_scrollbar_policy", ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setEditorAttribute("vertical_scrollbar_policy", ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        ((PlSqlNode)getContext().getNode()).addListener(this);
        _refreshAction = IdeAction.get(REFRESH_EDITOR_CMD_ID,
                                       null, Messages.getString("Refresh"), null, null, OracleIcons.getIcon("refresh.png"), null, true);

        _refreshAction.addController(new Controller() {
                /**
                 * Updates the action.
                 * @param ideAction
                 * @param context
                 * @return boolean Indicates if the Controller has set all properties of the action.
                 */
                @Override
                public boolean update(IdeAction ideAction,
                                      Context context) {
                    return false;
                }

                /**
                 * Refreshes the parent table.
                 * @param ideAction
                 * @param context
                 * @return boolean always true, the event is handled.
                 */
                @Override
                public boolean handleEvent(IdeAction ideAction,
                                           Context context) {
                    try {
                        // Only the parent grid is refreshed, and the child tabs follow through the
                        // selection listener.
                        parentTbl.refresh();
                    } catch (ExecutionException e) {
                        Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                    return true;
                }
            });
    }

    @Override
    public Component getGUI() {
        if (ret==null) { //initialize once
            loadDBData();
            // The parent table and its query are set up only once, because update(null) clears ret
            // but not parentTbl.
            if (this.parentTbl==null) {
                parentTbl = new ResultSetTable();  

                PlSqlNode node = (PlSqlNode)getContext().getNode();
                String cn = getConnectionName();
                
                // Without a connection or dictionary support, the unqueried table is returned and
                // ret stays null. The next call then continues building around this same table.
                if (cn==null || !ModelUtil.hasLength(cn) || !node.dictionarySupported())
                    return parentTbl;
                String q = RaptorQueryUtils.promoteToDba(parentQuery(), getConnection());
                List<String> binds = scanBinds(q);
                parentTbl.setQuery(cn, q, binds, null);
                ColumnAutoSizer.autoResizeTable(parentTbl, ColumnAutoSizer.AUTO_FIT_OPTIMUM);
            }
            parentTbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Guarded because parentTbl outlives ret, so a rebuild would otherwise register a
            // second selection listener.
            if (!listenersAdded)
            parentTbl.getSelectionModel().addListSelectionListener(new ListSelectionListener(){

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    if(e.getValueIsAdjusting()) return;

                    ListSelectionModel m = (ListSelectionModel)e.getSource();
                    if(m.isSelectionEmpty()) return;
                    // A first column named Warning means the grid holds a message instead of data
                    // rows, so no detail lookup is done.
                    if ("Warning".equalsIgnoreCase(parentTbl.getColumnName(0) )) return;                              
                    int s = m.getMinSelectionIndex();
                    int newValue;
                    try{
                    	// The first column must hold an oracle.sql.NUMBER. Any other type, or a
                    	// failed conversion, leaves the child tabs unchanged.
                    	newValue = ((NUMBER) parentTbl.getModel().getValueAt(s , 0)).intValue();
                    }catch (SQLException se) {
                    	return;
                    }catch (ClassCastException se) {
                    	return;
                    }
                    // lastValue starts as the String "-1", which never equals an Integer, so the
                    // first selection always loads. Reselecting a row with the same key does
                    // nothing.
                    if (lastValue.equals(newValue))
                        return;
                    lastValue = newValue;
                    updateActiveTab(newValue);
                }
            });
            if (childTbls==null) {
                childTbls = new JTable[childQueries().length];
                //initialize all once when we get something
                for (int i=0;i<childTbls.length;i++) {
                    childTbls[i] = new ResultSetTable();
                	String query = childQueries()[i].toLowerCase();
                    // hierarchical queries are shown in a tree table
                    if(query.contains("connect by") && query.contains("parent_id,")){
                        JTreeTable tt;
                        try {
                            tt = new QueryModel(childQueries()[i], getConnection()).createGUI();
                            SerializedData.initColumnWidths(tt);
                            childTbls[i] = tt;
                        } catch (Exception e) {
                            Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
                        }
                    }
                }
            }
            JScrollPane topTable = new JScrollPane(parentTbl);
            if (!listenersAdded)
            tabbedPane.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent e){
                    // The tab is reloaded only when the selected index really changes. Before any
                    // row is selected, lastValue is still the String "-1".
                    if(activeTab == tabbedPane.getSelectedIndex()){
                        return;
                    }
                    activeTab = tabbedPane.getSelectedIndex();
                    updateActiveTab(lastValue);
                }
            });
            
            MouseAdapter popupListener = new MouseAdapter() {
              public void mousePressed(MouseEvent e) {
                // Right-clicking a tab shows a popup built from popupMenu for the selected tab,
                // which is empty by default.
                if (SwingUtilities.isRightMouseButton(e)) {
					int tab = tabbedPane.getSelectedIndex();
	                JPopupMenu menu = new JPopupMenu();
					JMenuItem[] popups = popupMenu( tab );
					for( JMenuItem jmi : popups ){
						menu.add( jmi );
					}
					menu.show(e.getComponent(), e.getX(), e.getY());
                }
              }
            };
            if (!listenersAdded)
            tabbedPane.addMouseListener(popupListener);
            listenersAdded = true;

            // Starting at the current tab count means a rebuild adds no duplicate tabs. On the
            // first build each child table gets the tab name at the same index, so tabNames needs
            // at least as many entries as childQueries.
            for (int i=tabbedPane.getTabCount();i<childTbls.length;i++) {

                JScrollPane top = new JScrollPane(childTbls[i]);
                tabbedPane.add( tabNames()[i] , top);
            }
            ret = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topTable, tabbedPane);
            // add the refresh button only once
            if (getFixedTopMargin().getComponentCount()==0){
                getFixedTopMargin().add((ToggleAction) _refreshAction);
            }
            try {
                // Refreshing the parent on build fills the grid, and any failure is only logged.
                parentTbl.refresh();
            } catch (Exception e) {
                PLSQLController.LOGGER.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }
        
        // Built once, and shown only when the object's action menu has items, as in InfoPanel.
        if( _toolbarAction == null ){
        	_toolbarAction = XMLBasedObjectAction.getInstance().getIdeAction().newLocalAction(this);
    		PlSqlNode node = (PlSqlNode)getContext().getNode();
    		DBObject dbos = new DBObject(node.getURL());

    		if( XMLBasedObjectAction.getInstance().getMenu(dbos).getComponentCount() > 0 ){
            	ToolButton button = getFixedTopMargin().add((ToggleAction)_toolbarAction);
            	button.setName(_toolbarAction.getValue("Name").toString());
            	button.setText(Messages.getString("InfoPanel.Actions"));
            	button.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
            	button.setToolTipText(Messages.getString("InfoPanel.AvailableActions"));

            	_toolbarAction.putValue("BUTTON",button);
    		}
        }       
        return ret;
    }

	/**
	 * Popup menu items for the given tab; none by default.
	 * @param i index of the selected tab
	 * @return the menu items
	 */
	public JMenuItem[] popupMenu(int i) {
		return new JMenuItem[0];
	}
   
    private void setSelection() {
        // Selects the last row at column 1. With an empty model the row index is -1 and nothing is
        // selected.
        int i = parentTbl.getModel().getRowCount()-1;
        if (i != -1) {
            try {
                parentTbl.setRowSelectionInterval(i, i);
                parentTbl.setColumnSelectionInterval(1, 1);
            } catch(Exception e) {
                e.printStackTrace();
            } 
        }
    }

    /**
     * lastValue and activeTab are shared by the selection listener, the tab listener and
     * updateActiveTab. They record the last parent key and the tab that was last loaded.
     */
    private Object lastValue = "-1";
    private boolean listenersAdded = false;
    private int activeTab = 0;
    /**
     * Every child query is promoted to its DBA form, but only the active one is run. Its binds
     * receive the same parent value once for each bind name, whatever the name; for example, two
     * binds with value 42 give [42, 42].
     */
    protected void updateActiveTab(Object value){
    	String[] queries = childQueries();
    	for( int i = 0;  i<queries.length; i++) {
    		queries[i]= RaptorQueryUtils.promoteToDba(queries[i], getConnection());
    	}


        List<Object> binds = new ArrayList<Object>();
        List<String> bindNames = scanBinds(queries[activeTab]);

        for (@SuppressWarnings("unused") String b : bindNames)
        	binds.add(value);

        if(childTbls[activeTab] instanceof ResultSetTable){
            ResultSetTable rstbl = (ResultSetTable)childTbls[activeTab];
	        // The first load sets the query and opens the grid. Later loads only replace the bind
	        // list. Both paths then resize the columns and refresh.
	        if (rstbl.getGridModel()==null) {
	            rstbl.setQuery(getConnectionName(), queries[activeTab], binds, null);
	            try {
					rstbl.open(true);
				} catch (ExecutionException e) {
	                Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
				}
	        } else {
	            rstbl.getGridModel().setBindList(binds);
	        }
            ColumnAutoSizer.autoResizeTable(childTbls[activeTab], ColumnAutoSizer.AUTO_FIT_OPTIMUM);
            try {
    			rstbl.refresh();
    		} catch (ExecutionException e) {
                Logger.getLogger(MasterDetailPanel.class.getName()).log(Level.SEVERE, e.getLocalizedMessage(), e);
    		}
        }else if ( childTbls[activeTab] instanceof JTreeTable) {
            // For a tree table, the query model reruns with the new binds and the tree is reloaded
            // from it.
            JTreeTable treeTable = (JTreeTable)childTbls[activeTab];
            QueryModel tm =
              (QueryModel)((TreeTableModelAdapter)treeTable.getModel()).getTreeTableModel();
            tm.query(binds);
            tm.reload(treeTable.getTree());
        }
    }

    /**
     * Unlike InfoPanel's version, an object id is passed through unchanged, object types are not
     * remapped, and unknown names add "Invalid". The list therefore has one entry for every token
     * after a colon, which is the count updateActiveTab relies on.
     */
    protected List<String> scanBinds(final String q) {
        List<String> binds = new ArrayList<String>();
        List<LexerToken> scan = LexerToken.parse(q);
        boolean seenColon = false;
        for (LexerToken t : scan) {
                if (seenColon) {
                  if ("OBJECT_OWNER".equalsIgnoreCase(t.content)||"SCHEMA".equalsIgnoreCase(t.content))
                    binds.add(getSchemaName());
                  else if ("OBJECT_NAME".equalsIgnoreCase(t.content))
                    binds.add(getObjectName());
                  else if ("OBJECT_ID".equalsIgnoreCase(t.content))
                    binds.add(getObjectId());
                  else if ("OBJECT_TYPE".equalsIgnoreCase(t.content))
                    binds.add(this.getObjectType());
                  else // unknown bind names get a placeholder value
                    binds.add("Invalid");
                }
            seenColon = ":".equals(t.content);
        }

        return binds;
    }
    
 
    @Override
    public void update(Object arg0,
                       UpdateMessage message) {
        // A null message discards the split pane so that the next getGUI rebuilds it around the
        // existing tables.
        if (message==null)
            ret = null;
    }    
    
    public String getConnectionName() {
        return ((PlSqlNode)getContext().getNode()).getConnectionName();
    }
    
    abstract public String parentQuery();
    abstract public String[] childQueries();
    abstract public String[] tabNames();
    
}
