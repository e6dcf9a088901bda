/*
 * Adds an export entry to a result grid's context menu and decides which ExtractListModel the
 * shared TableExportAction will export. createAndShowMenu builds the model in one of three ways:
 * from the database object behind an editable grid, from a plain ResultSetTable and its connection
 * name, or from the context node when no grid is open. It adds the item only when that model is
 * exportable. The item's listener later reads the same model back from the action and starts
 * either a query-grid export or an object-grid export. update enables the action only when the
 * grid's named connection can be obtained.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.extract.models.ExtractReconciler;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.dialogs.actions.TableExportAction;
import oracle.dbtools.raptor.export.Messages;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;

public class ExportGrid extends GridContextMenuItem {
    
    /**
     * One action serves the singleton, and each createAndShowMenu overwrites its list model, so a
     * click exports whatever model the most recent menu build stored.
     */
    private TableExportAction _action = new TableExportAction();
    private static ExportGrid _instance = null;

    private ExportGrid() {
    }
    
    /**
     * Creates the single instance on first call and returns the same one afterwards.
     */
    public static ExportGrid getInstance() {
        if (_instance == null) {
            _instance = new ExportGrid();
        }
        return _instance;
    }

    @Override
    protected boolean canShow(ContextMenu oContextMenu) {
        // Shown only for a ResultSetTable, and hidden whenever TableExportAction reports an export
        // in progress.
        if (_table != null && _table instanceof ResultSetTable) {
            if(!TableExportAction.isExportInProgress())
                return true;
            else
                return false;
        }else {
                return false;
            }
        }

    @Override
    protected void createAndShowMenu(ContextMenu oContextMenu) {
        Node baseN = null;
        boolean exportable = true;

        {
            ExtractListModel m = null;

            // Viewer nodes wrap the object node, so they are unwrapped before the DatabaseNode
            // test at the end of the chain.
            baseN = oContextMenu.getContext().getNode();
            if (baseN instanceof IViewerNode) {
                baseN = ((IViewerNode) baseN).getBaseNode();
            }
            // The editable-table test comes before the plain ResultSetTable test, so a source
            // matching both types takes the object path, not the query path.
            if (oContextMenu.getContext().getEvent() != null
                    && oContextMenu.getContext().getEvent().getSource() instanceof EditableResultSetTable) {
                EditableResultSetTable table = (EditableResultSetTable)oContextMenu.getContext().getEvent().getSource();
                // Without a view there is no node to export from, so the method returns without
                // adding any item.
                if (table == null || table.getView() == null) return;
                Node currNode = table.getView().getContext().getNode();
                if (currNode instanceof IViewerNode) {
                    currNode = ((IViewerNode)currNode).getBaseNode();
                 }

                if (currNode instanceof DatabaseNode) { //table/ View already open
                    // The object is already open in a view, so the model is built for that object
                    // from the view's node rather than from the context node.
                    m = new ExtractListModel(new DBObject((Element) currNode));
                    m.setReconcileType(ExtractReconciler.ReconcileType.NONE);
                    exportable = m.isPreSelectedDataExtractable();
                    if ( exportable ) {
                        // Attaches the open grid to the model's first data object, but only once
                        // the model has been confirmed extractable.
                        m.getFirstDataObject().setTable(table);
                    }
                } else {
                    exportable = false;
                }
            } else if (oContextMenu.getContext().getEvent() != null
                    && oContextMenu.getContext().getEvent().getSource() instanceof ResultSetTable) {
                Connection conn=null;
                ResultSetTable table = (ResultSetTable)oContextMenu.getContext().getEvent().getSource();
                String connName = table.getGridModel().getConnectionName();
                 try{
                     // A DBException is ignored and leaves conn null, which then marks the grid as
                     // not exportable.
                     conn=Connections.getInstance().getConnection(connName, false);
                 }catch (DBException e){

                 }
                if(conn==null)
                    exportable=false;
                else
                    m = new ExtractListModel(table, connName);
            } else if (baseN instanceof DatabaseNode) { // table/ View not open yet
                // No grid is the event source, so the model comes from the unwrapped context node.
                m = new ExtractListModel(new DBObject((Element) baseN));
                exportable = m.isPreSelectedDataExtractable();
                m.setReconcileType(ExtractReconciler.ReconcileType.NONE);
            } else {
                exportable = false;
            }

            // Only an exportable model is handed to the action, and only then is the item added;
            // otherwise the menu gets no export entry at all.
            if (exportable) {
                _action.setListModel(m);
                oContextMenu.add(getMenuItem(exportable));
            }
        }
    }
    
    @Override
    public boolean handleEvent(IdeAction oIdeAction, Context oContext) {
        // Nothing to do here
        return false;
    }

    @Override
    public boolean update(IdeAction oIdeAction, Context oContext) {
        // For a ResultSetTable the action is enabled exactly when a connection comes back for the
        // grid's connection name; for any other table it returns true without touching the enabled
        // state.
        if (_table != null && _table instanceof ResultSetTable) {
            String connName = ((ResultSetTable)_table).getGridModel().getConnectionName();
            Connection conn=null;
            try{
                conn=Connections.getInstance().getConnection(connName, false);
            }catch (DBException e){
                
            }
            if(conn==null)
                oIdeAction.setEnabled(false);
            else
                oIdeAction.setEnabled(true);
            return true;
        } else {
            return true;
        }
    }

    public JMenuItem getMenuItem(boolean enable) {
        String exportName = Messages.getString("ExportContextMenuListener.1"); //$NON-NLS-1$
        JMenuItem exMI = new JMenuItem(exportName);

        exMI.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
            // On click, the action command becomes the action's args; a null model does nothing,
            // query models go to launchForGrid, and other models go to launchForObjectGrid only if
            // their preselected data is extractable.
            _action.setArgs(e.getActionCommand()); 
            if (_action.getListModel() != null) {
                if (_action.getListModel().isTypeQuery()) {
                    _action.launchForGrid();
                 } else if (_action.getListModel().isPreSelectedDataExtractable() ) {
                    _action.launchForObjectGrid();
                }
            }
            }
        });
        return exMI;
    }
}
