/*
 * Shows query results in an editable grid. It builds an EditableResultSetTable and decides which
 * IRaptorGridUpdater applies row changes, based on the display model's insert, update and delete
 * classes or scripts. When a query is set, it sorts the query's columns into read-only and
 * writable name lists and passes them to the grid with the expanded SQL. It then gives the updater
 * an EditableGridInfo built from the grid model. initTable must run before updateQuery or setView,
 * because both use _localGrid. Toolbar actions are added on the Swing event thread.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.IRaptorGridUpdater;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.view.View;

public class DisplayEditableResultTable extends DisplayResultTable {
    /**
     * The same object as the inherited _grid, typed as the editable table. It stays null until
     * initImpl runs.
     */
    private EditableResultSetTable _localGrid;
    private IRaptorGridUpdater _updater;
    /**
     * After updateQuery, _roCols is null when every column is editable, and _rwCols is never
     * empty.
     */
    private ArrayList<String> _roCols;
    private ArrayList<String> _rwCols;
    
    /**
     * Initialize the result table so that it is ready to display data. 
     */
    @Override
    public void initTable() {
        // The null check makes repeated calls do nothing, so the grid and its listeners are built
        // only once.
        if (_localGrid == null) {
            initImpl();
        }
    }
    
    /**
     * General initialization code
     */
    private void initImpl() {
        
        // construct a new grid for displaying our data in 
        _localGrid = new EditableResultSetTable(new IActionUpdater() {
            // View actions are refreshed only when a view is attached.
            public void updateActions() {
                if (getView() != null)
                    getView().updateVisibleActions();
            }});
        _grid = _localGrid;
        _grid.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                // Events are ignored while the display is closing or while the selection is still
                // adjusting, so listeners are told once for each finished change.
                if (!_closing && !event.getValueIsAdjusting()) {
                    fireSelectionChanged();
                }
            }            
        }); 
        
        _grid.setMinimumSize(new Dimension(200,200));

        DisplayModel model = getDisplayModel();
        // Insert and delete are enabled when either a class or a script is given for them.
        _localGrid.setInsertAllowed(model.getInsertClass() != null || model.getInsertScript() != null);
        _localGrid.setDeleteAllowed(model.getDeleteClass() != null || model.getDeleteScript() != null);

        // If all three classes are set and equal, one instance of that class is created. If no
        // class is set, a script updater is built only when some script exists; otherwise _updater
        // stays null. Any other mix goes to the class-based updater. For example, insert and
        // delete set to the same class with update null lands in the final else branch.
        if (model.getInsertClass() != null && 
            model.getUpdateClass() != null &&
            model.getDeleteClass() != null &&
            model.getInsertClass().equals(model.getUpdateClass()) && 
            model.getInsertClass().equals(model.getDeleteClass()) ) {
            
            try {
                this._updater = (IRaptorGridUpdater) model.getInsertClass().newInstance();
            } catch (InstantiationException e) {
                // On any of these failures the error is reported, _updater stays null, and null is
                // registered below.
                ExceptionHandler.handleException(e);
            } catch (IllegalAccessException e) {
                ExceptionHandler.handleException(e);
            } catch (ClassNotFoundException e) {
                ExceptionHandler.handleException(e);
            }
        } else if (model.getInsertClass() == null && 
                model.getDeleteClass() == null &&
                model.getUpdateClass() == null) {
            // check script models
            if (model.getInsertScript() != null ||
                model.getDeleteScript() != null ||
                model.getUpdateScript() != null) {
                
                _updater = buildScriptBasedUpdater(model);
            }
            
        } else {
            
            _updater = buildClassBasedUpdater(model);
            
        }
        
        _localGrid.setEditable(true);
        
        _localGrid.registerGridUpdater(_updater);
            
    }

    private IRaptorGridUpdater buildScriptBasedUpdater(DisplayModel model) {
        return new ScriptBasedGridUpdater(model);
    }

    private IRaptorGridUpdater buildClassBasedUpdater(DisplayModel model) {
        return new JavaBasedGridUpdater(model);
    }

    /**
     * Open the grid that is used to display the data contained in the DisplayResult
     */
    protected void openGrid(List<IRaptorTaskListener> columnListener) throws ExecutionException {
        ((EditableResultSetTable)_grid).open(new RaptorEditableGridTaskWrapper(Messages.getString("DisplayResultsLabel"), 
                                                                                IRaptorTaskRunMode.MODAL_OPTIONAL, 
                                                                                true,
                                                                                columnListener,  
                                                                                null, 
                                                                                null, null));
    }

    /**
     * Set the query on the associated grid 
     */
    protected void updateQuery(String query, Map<String,Object> map) {
        
        this.getDisplayModel();
        
        // Get the details for the actual query itself
        Query queryObj = getQuery();
        // For each column, non-editable names go to _roCols, which is created on first use, and
        // editable names go to _rwCols.
        _rwCols = new ArrayList<String>();
        _roCols = null;
        for (Column c: (List<Column>) (List) queryObj.getCols()) {
            if (!c.isEditable()) {
                if (_roCols == null) {
                    _roCols = new ArrayList<String>();
                }
                _roCols.add(c.getName());
                
                continue;
            }
            _rwCols.add(c.getName());
        }
        
        // Example: if every column is read-only, _roCols holds all of the names and _rwCols
        // becomes ["*"].
        if (_rwCols.size() == 0)
            _rwCols.add(new String("*"));
        
        // expand multiline queries
        String eqry = QueryUtils.expandQuery(query, map);
        
        // Associate query with grid model
        ((EditableResultSetTable)_grid).setQuery(getConnName(), eqry, null, map, null, _roCols, _rwCols);
        
        // construct the support for Update/Delete Row Support
        _grid.getGridModel().setQueryObject(getQuery());
        _localGrid.registerGridUpdater(_updater);
        
        EditableResultSetTableModel model = _localGrid.getGridModel();
        
        // The display model's name becomes the table name, which EditableGridInfo then reads back
        // with the grid's SQL and binds.
        model.setTableName(getDisplayModel().getName());
        EditableGridInfo info = new EditableGridInfo(model.getSql(), model.getBindList(), model.getBindMap(), model.getTableName());
        if (_updater != null)
            _updater.setGridInfo(info);
        
        // Toolbar changes are Swing work, so they run immediately on the event thread or are
        // queued onto it otherwise.
        Runnable run = new Runnable() {
            public void run() {
                _localGrid.getController().addToolBarActions(getToolbar());
            }
        };
        
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            SwingUtilities.invokeLater(run);
        }
    
    }

    @Override
    public void close() {
        super.close();
        
        // Clears the view reference after the parent close has run.
        _view = null;
        
    }

    @Override
    public void setView(View view) {
        super.setView(view);
        // Uses _localGrid directly, so calling this before initTable throws NullPointerException.
        _localGrid.getController().setView(getView());        
    }

}
