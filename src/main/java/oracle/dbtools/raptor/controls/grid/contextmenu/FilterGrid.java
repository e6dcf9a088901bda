/*
 * Gives a result grid's column header a filter command that opens a floating pick list of the
 * column's loaded values. Picking or typing a value adds a RaptorGridFilter to the table model and
 * refreshes it, or removes the existing filter. The constructor creates the IDE command once, and
 * the single menu item is built lazily and reused by both context-menu paths. canShow, update and
 * showFilterPanel all look up the grid's connection by name. The item appears only for Oracle or
 * TimesTen connections outside dialogs, and it is enabled only when a column is selected, the grid
 * is horizontal and that column allows auto filtering. showFilterPanel closes the previous
 * GhostPalette held in gp before building a new one.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.Messages;
import oracle.dbtools.raptor.controls.FilteringJList;
import oracle.dbtools.raptor.controls.grid.FilteringJListItem;
import oracle.dbtools.raptor.controls.grid.RaptorGridFilter;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableCellRenderer;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpSystem;
import oracle.javatools.db.DBException;
import oracle.javatools.ui.ghost.GhostPalette;
import oracle.sql.CHAR;

public class FilterGrid extends GridHeaderContextMenuItem {
    
    private static FilterGrid _instance = null;

    public static final String _cmdFilterGrid = "cmdFilterGrid"; //$NON-NLS-1$
    /**
     * The command name is registered with the IDE for a numeric id, which handleEvent compares
     * against.
     */
    public static final int _cmdIdFilterGrid = Ide.findOrCreateCmdID(_cmdFilterGrid);
    
    private IdeAction _actionFilterGrid;
    
    /**
     * Built from the first ContextMenu that asks for it, then the same item is handed out on every
     * later request.
     */
    private JMenuItem _mi = null;

    /**
     * Holds the palette currently on screen, so that the next showFilterPanel or hideFilterPanel
     * can close it.
     */
    private GhostPalette gp = null;
    
    private FilterGrid() {
        // Instantiate the action once and reuse it
        initAction();
    }
    
    public static FilterGrid getInstance() {
        if (_instance == null) {
            _instance = new FilterGrid();
        }
        return _instance;
    }

    private void initAction() {
        if (_actionFilterGrid == null) {
            _actionFilterGrid = createAction(_cmdIdFilterGrid, RSTCMMessages.getString("FilterGrid.0"), null); //$NON-NLS-1$
        }
    }

    @Override
    protected boolean canShow(ContextMenu oContextMenu) {
       return canShow(); 
    }

    @Override
    protected void createAndShowMenu(ContextMenu oContextMenu) {
        // Create and show (visible+enabled) the menu when right-clicking
        createJMenuItem(oContextMenu);
        // The same cached item instance is added to every menu.
        oContextMenu.add(_mi);
    }

    private void createJMenuItem(ContextMenu oContextMenu) {
        if (_mi == null) {
            _mi = oContextMenu.createMenuItem(_actionFilterGrid);
        }
    }
    
    @Override
    public boolean handleEvent(IdeAction oIdeAction, Context oContext) {
        // Handle the action event when the user selects the particular menu item
        boolean handled = false;
        // Only this command is handled; any other id leaves handled false.
        if (oIdeAction.getCommandId() == _cmdIdFilterGrid) {
            if (_table != null) {
                // Filters on the selected view column; showFilterPanel returns at once if that
                // index is -1.
                showFilterPanel((ResultSetTable)_table, _table.getSelectedColumn());
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean update(IdeAction oIdeAction, Context oContext) {
        // Update the menu item when it's refreshed
        if (_table != null && _table instanceof ResultSetTable) {
            if (getConnection() == null) {
                oIdeAction.setEnabled(false);
                return true;
            }
            int selCol = _table.getSelectedColumn();
            // Disabled when no column is selected (-1), when rows are shown vertically, or when
            // the table reports the column cannot be auto-filtered.
            if (selCol == -1 || _table.isVerticalDisplay() || !_table.canAutoFilter(selCol))  {
                oIdeAction.setEnabled(false);
            } else {
                oIdeAction.setEnabled(true);
            }
        }
        return true;
    }
    
    private boolean canShow() {
        if(_table != null && _table instanceof ResultSetTable && !_table.isHostedInDialog()) {
            Connection c= getConnection();
           if(c==null)
               return false;
            // Any connection that is neither Oracle nor TimesTen hides the item, as does a missing
            // connection, a non-ResultSetTable or a grid hosted in a dialog.
            if (Connections.getInstance().isOracle(c)|| Connections.getInstance().isTimesTen(c))
                return true;
        }
        return false;
    }
    public void hideFilterPanel(ResultSetTable table){
        if(gp!=null){
            gp.hidePanel();
            // Detaches the palette from the header of the table that is passed in.
            gp.remove(table.getTableHeader());
        }
    }

    public void showFilterPanel(final ResultSetTable table,final int viewCol) {
        if(viewCol==-1)return;
        if(!canShow())return;
        try {
            // Any earlier palette is closed first, because gp is about to be replaced.
            hideFilterPanel(table);
            final String colName=table.getColumnName(viewCol) ;
            final ResultSetTableModel rstm = table.getGridModel();
            gp = new GhostPalette(table.getTableHeader());
            // The palette is anchored to the header, hides when it loses focus, and fades in and
            // out.
            gp.setHideOnLoseFocus(true);
            gp.fadeInOut(true);

            // Row -1 gives the column's x position. The y value sits above the table's top by its
            // offset, one row height, the row margin and 10 more pixels; with y 0, row height 20
            // and margin 1 that is -31. convertPoint with a null target then turns this into
            // screen coordinates.
            Point pt = table.getCellRect(-1, viewCol, true).getLocation();
            Point ptt = new Point(pt.x, -1*table.getLocation().y-table.getRowHeight(0) -table.getRowMargin() - 10);
            ptt = SwingUtilities.convertPoint(table, ptt, null);

            gp.setLocation(ptt);
            gp.setTitle(RSTCMMessages.getString("FilterGrid.1") + colName);

            JPanel jp = new JPanel(new BorderLayout());
            HelpSystem.getHelpSystem().registerTopic(jp, "f1_filtercolumn_html"); //$NON-NLS-1$

            getConnection();
            final FilteringJList jl = new FilteringJList(){
                @Override
                public void itemSelected(Object obj) {
                    String columnName = colName;
                    String literal    = obj.toString();

                    // The value written into the SQL clause is the column name passed through
                    // DBUtil.addDoubleQuote, while the title shows the plain name.
                    columnName = DBUtil.addDoubleQuote(colName);

                    // The filter is removed when the pick is the _ALL_ entry, when the text is
                    // empty, or when the text equals _ALL_'s string while _ALL_ is the selected
                    // list value; the model column index is used.
                    if (obj == RaptorGridFilter._ALL_ || (literal != null && literal.equals("")) || //$NON-NLS-1$
                            (literal != null && RaptorGridFilter._ALL_.toString().equals(literal) && getSelectedValue() == RaptorGridFilter._ALL_)) {

                        rstm.removeFilter(table.convertColumnIndexToModel(viewCol));
                    }else if(literal != null) {
                        String filterClause= null;
                            String s = null;
                            s= literal.trim();
                            // Trims the text, upper-cases it and collapses runs of spaces and
                            // tabs, so "  not\tlike 'A%' " becomes "NOT LIKE 'A%'" for the keyword
                            // tests below.
                            String t=  s.toUpperCase().replaceAll("[ \\t]+", " ");
                            // Typed NULL, in any case, becomes IS NULL, and the trimmed text is
                            // kept as the filter's literal.
                            if (t.equals("NULL")){    
                             literal= s;
                             filterClause =columnName +  " IS NULL";
                          }else if(obj.equals(RaptorGridFilter._NULL_) || (t.length()==0)){//picked "null" from list or used text field to test null
                             literal="null";
                                filterClause =columnName +  " IS NULL";
                            }else if ( t.indexOf("=")==0
                                    ||t.indexOf(">") == 0
                                    ||t.indexOf("<") == 0
                                    ||t.indexOf("!=")==0
                                    ||t.indexOf("<=")==0
                                    ||t.indexOf(">=")==0
                                    ||t.indexOf("!=")==0
                                    ||t.indexOf("<>")==0
                                    ||t.indexOf("^=")==0
                                    ||t.indexOf("~=")==0
                                    ||t.indexOf("BETWEEN ")==0
                                    ||t.indexOf("NOT BETWEEN ")==0
                                    ||t.indexOf("LIKE ")==0
                                    ||t.indexOf("NOT LIKE ")==0
                                    ||t.indexOf("IS NULL")==0
                                    ||t.indexOf("IS NOT NULL")==0
                                    ||t.indexOf("IN ")==0
                                    ||t.indexOf("NOT IN ")==0){
                                                  literal=s;
                                                  filterClause =columnName +   "  " + literal;
                            }else if(obj instanceof FilteringJListItem) {
                                // List items carry their own SQL fragment, which is appended
                                // directly after the quoted column.
                                filterClause =columnName + ((FilteringJListItem)(obj)).getLiteralValue();
                            }else{
                                // Anything else becomes an equality against the text converted by
                                // DataTypesUtil.toSQLLiteral.
                                filterClause =columnName + " = " + DataTypesUtil.toSQLLiteral(literal.toString(),1);
                            }
                        // The filter is keyed on the model column index and gets the clause in
                        // both clause positions. The literal is stored as its text, which
                        // getRemoveFilterString prefers when labelling the remove entry.
                        RaptorGridFilter filter=new RaptorGridFilter(table.convertColumnIndexToModel(viewCol),
                                filterClause,filterClause, literal);
                        rstm.addFilter(filter);
                    }
                    try {
                        // The selection is cleared before the refresh. An ExecutionException is
                        // only logged, and the palette is hidden whether or not the refresh
                        // succeeded.
                        table.clearSelection();
                       rstm.refresh();
                    } catch (ExecutionException e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(),e);
                    }
                    gp.hidePanel();
                }
                 public String getToolTipText(MouseEvent e) {
                    // Computes the tool tip for the item under the mouse, so it changes as the
                    // mouse moves from one item to another, instead of returning a fixed tool tip.
                     int row = locationToIndex(e.getPoint());
                     if ( row >= 0 ) {
                         Object item = getModel().getElementAt(row);
                         if ( item instanceof FilteringJListItem ) {
                             String str = ((FilteringJListItem)item).getValue();
                             if ( str != null && !DataTypesUtil.areEqual(((FilteringJListItem)item).getDisplayValue(), str) ) {
                                 return str;
                             }
                         }

                     }
                     return super.getToolTipText(e);
                }
            };

            JTextField jText=new JTextField();
            jl.installJTextField(jText);

            // Only rows already loaded into the grid supply candidate values, not the whole table.
            List l = table.getLoadedRowsForColumn(viewCol);
            // when a filter is active, offer an entry that removes it
            RaptorGridFilter oldFilter=rstm.getFilter(table.convertColumnIndexToModel(viewCol));
         
            // When a filter is active, _ALL_ goes first as the remove-filter entry, and the text
            // field shows that label and is made read-only.
            if (oldFilter!= null && oldFilter.isEnabled()){
                l.add(0 , RaptorGridFilter._ALL_);
                jText.setText(getRemoveFilterString(oldFilter));
                jText.setEditable(false);   //disabled text field when filter already on,
            }
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                jl.addElement(iter.next());
                // Selection is reset after each add, so the list opens with nothing selected.
                jl.setSelectedIndex(-1);
            }
            jl.setCellRenderer(new FilterListRenderer(table,oldFilter,viewCol));

            JScrollPane sp = new JScrollPane(jl);
            jp.add(sp, BorderLayout.CENTER);
            jp.add(jText,BorderLayout.NORTH);
            gp.add(jp);
            // The width matches the column's width; the height is the larger of the table's
            // visible height and the list's preferred height.
            gp.setSize(table.getColumnModel().getColumn(viewCol).getWidth(), Math.max(table.getVisibleRect().height,sp.getPreferredSize().height));
            gp.show(Ide.getMainWindow().getLayeredPane(), false, true);
        } catch (Exception e) {
            // Any failure while building the palette is logged, and the palette may then not
            // appear.
            Logger.getLogger(FilterGrid.class.getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(),e);
        }
    }


    @Override
    public JMenuItem[] getJMenuItems(ContextMenu oContextMenu) {
        createJMenuItem(oContextMenu);
        // Returns the one cached item, creating it from this menu if needed.
        JMenuItem mix[] = {_mi};
        return mix;
    }
    
    public void setTable(ResultSetTable table) {
        _table = table;
    }

    /**
     * Renders list entries with the grid's own cell renderer so values look as they do in the
     * grid; a FilteringJListItem supplies its own row and object, and other values use the list
     * index as the row.
     */
    private class FilterListRenderer extends ResultSetTableCellRenderer implements ListCellRenderer {
        
        JTable table = null;
        RaptorGridFilter filter = null;
        int viewCol = -1;
        
        FilterListRenderer(JTable table, RaptorGridFilter filter, int viewCol) {
            this.table = table;
            this.filter = filter;
            this.viewCol = viewCol;
        }
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, 
                int index, boolean isSelected, boolean cellHasFocus) {
            Object obj = null;
            int row = index;
            Component com = null;
            // The _ALL_ sentinel is drawn as a plain label with the remove-filter text instead of
            // going through the cell renderer.
            if (value == RaptorGridFilter._ALL_) {

                com = new JLabel();
                ((JLabel)com).setText(getRemoveFilterString(filter));
            } else {
                if ( value instanceof FilteringJListItem ) {
                    row = ((FilteringJListItem)value).getRow();
                    obj = ((FilteringJListItem) value).getObject();
                } else {
                    obj = value;
                }
                com = super.getTableCellRendererComponent(table, obj, isSelected, cellHasFocus, row, viewCol);

            }
            if (com instanceof JLabel) {
                // An empty label is shown as "NULL", so blank values stay visible in the list.
                if ( ((JLabel) com).getText().equals("") ) {
                    ((JLabel) com).setText("NULL");
                }
            } else if (com instanceof AbstractButton) {
                String text = ""; // this is the string that JLabel will be displaying.
                if (com instanceof JCheckBox) {
                    if(obj instanceof CHAR){
                        try{
                        text = ((CHAR)obj).getString();
                        }catch (SQLException e){
                            
                        }
                    }else{
                        text = ((JCheckBox)com).getText();
                    }    
                } else {
                    text = ((AbstractButton)com).getText();
                }
                
                com = new JLabel(text );
            }
            return com;
        }
    }

    /**
     * Prefers the filter's stored text. Failing that, it takes the clause, cut to what follows its
     * first "=" when anything does: a clause of quoted SAL, " = 5" gives " 5", and the label
     * becomes the message plus " ( 5)".
     */
    private  String getRemoveFilterString(RaptorGridFilter filter){
        String filterText=filter.getFilterText();
        if(filterText==null || filterText.length()==0 ) {
            filterText=filter.getFilterClause();
            if(filterText.indexOf("=")!=-1 && filterText.indexOf("=")+1<filterText.length()){
                filterText=filterText.substring(filterText.indexOf("=")+1);
            }
        }
        return  Messages.getString("TablePanel.2")+" (" +filterText+")";

    }
    private Connection getConnection(){
        Connection conn=null;
        // Casts _table to ResultSetTable; every shown caller first checks that type or goes
        // through canShow. A DBException makes the method return null.
        String connName = ((ResultSetTable) _table).getGridModel().getConnectionName();
        try{
            conn=Connections.getInstance().getConnection(connName, false);
        }catch (DBException e){

            }
        return conn;
    }
}
