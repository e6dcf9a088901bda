/*
 * Shows the rows of the viewer node's table in an editable grid. An EditableResultSetTable and its
 * controller are wired into the viewer's toolbar, key bindings, context menu and the node's dirty
 * tracking. open builds a DBObject from the node and reloads only when forced or when the
 * qualified name changed. It quotes the schema and name and runs a modal fetch of a SELECT * query
 * through the grid with two listeners. When a fetch finishes, the row and column headers are
 * republished as scrollable margins on the event thread. When a fetch fails or is cancelled before
 * any columns exist, the controller's actions are disabled. Row inserts, deletes and updateActions
 * add or remove this editor as a dirty component of the node, and save turns a failed grid save
 * into an IOException.
 */
package oracle.dbtools.raptor.oviewer.table;

import java.awt.Component;
import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.EditableGridController;
import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.GridFilterField;
import oracle.dbtools.raptor.controls.grid.RaptorEditableGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.RaptorGridCopyAdapter;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.keyboard.KeyStrokeOptions;
import oracle.javatools.db.Database;

public class GridDataEditor extends AsynchronousViewerEditor implements IDBEditor, Controller, ViewerNode.DirtyComponent, IActionUpdater {
	protected static Logger LOGGER = Logger.getLogger(GridDataEditor.class.getName());
	protected EditableGridController _controller = null;
	/**
	 * MessageFormat fills {0} with the quoted schema and {1} with the quoted table name; for
	 * example, values S and T give "SELECT * FROM S.T".
	 */
	protected static final String QUERY_SCHEMA_AND_NAME = "SELECT * FROM {0}.{1}"; //$NON-NLS-1$
	protected String _tableName;
	protected String _schemaName;
    protected JButton sortButton;
    protected GridSorter sorter = (GridSorter) (Object) GridSorter.getInstance();
    protected javax.swing.JLabel filterLabel;
    protected GridFilterField filter;    
    protected EditableResultSetTable _grid = null;
    protected RaptorGridCopyAdapter _copyAdapter = null;
    protected DBObject _dbObject;
	/**
	 * Passed to every fetch started by open, next to the header-change listener.
	 */
	protected FetchTaskListener _fetchListener = new FetchTaskListener();
	private ChangeListener _keyStrokeListener = null;

	public GridDataEditor() {
	    // The grid is created first because the controller, filter field and copy adapter below
	    // are all taken from it.
	    _grid = new EditableResultSetTable(this);
		_controller = _grid.getController();
		filter = _controller.getGridFilterField();
		_controller.setView(this);
        _tableName=null;
        _schemaName=null;
        
        KeyStrokeOptions kso = Ide.getSettings().getKeyStrokeOptions();
        // Reapplies the grid's key bindings whenever keystroke options change; cleanUp removes
        // this listener again.
        _keyStrokeListener = new ChangeListener(){
            @Override
            public void stateChanged(ChangeEvent e) {
                updateKeyMap(kso);
            }
        };
        kso.addChangeListener(_keyStrokeListener);
        // Applies the bindings once now, because the listener fires only on later changes.
        updateKeyMap(kso);
    	_copyAdapter = _grid.getGridCopyAdapter();
        _grid.setView(this);
        Toolbar toolbar = getToolbar();
        // The controller's actions and the grid share the viewer's toolbar.
        _controller.addToolBarActions(toolbar);
        _grid.setToolbar(toolbar);

	}
	
	@Override
	protected JComponent createViewerUI() {		
		return _grid;
	}
	
	public void open(boolean force) {
		open(force,null,null);
	}
	
	protected void open(boolean force, List<String> params, List<String> extraParams) {
		DBObject dbObject = new DBObject(getViewerNode());
		// Reload is needed when the node's object differs by qualified name from the one loaded;
		// unless forced, an unchanged object is not fetched again.
		boolean reload = !dbObject.checkQualifiedNameEquals(_dbObject);
		if (!force && !reload) return;
		_dbObject = dbObject;
		// get the db connection
		DBUtil h = DBUtil.getInstance(getConnection());			
		// Names are quoted through DBUtil for the object's connection before getSql puts them into
		// the query.
		_schemaName = h.addDbQuotes(_dbObject.getSchemaName());
		_tableName = h.addDbQuotes(_dbObject.getObjectName());
		try {
			String query = getSql();
			_grid.setQuery(getConnectionName(), query, null, _dbObject.getDictionary(), _dbObject, params, extraParams);
			// The updater is registered after setQuery, on the grid model that the query set up.
			_grid.registerGridUpdater(_grid.getGridModel().new DataTabGridUpdater());
            List<IRaptorTaskListener> listeners = new ArrayList();
	        listeners.add(_fetchListener);
            listeners.add(notifyEditorHeadersChanged);
			// The fetch is modal and reports to both listeners, so action state and the header
			// margins follow its outcome.
			_grid.open( new RaptorEditableGridTaskWrapper(query,IRaptorTaskRunMode.MODAL, false, listeners, null, null, null));
			// Clears any filter left over from the previous data.
			filter.reset();
		} catch (Exception e) {
            // Any failure is logged with its first stack frame as the message, and the grid stays
            // as it was.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
	}
	
	/*
	 * Set the top and left margins appropriately once the model has been
	 * updated. Will run in the event dispatch thread.
	 */
	private IRaptorTaskListener notifyEditorHeadersChanged = new RaptorTaskAdapter() {
		@Override
		public void taskFinished(RaptorTaskEvent event) {
			// Listener callbacks may arrive off the event thread, so the header update is posted
			// to it.
			SwingUtilities.invokeLater(new EditorHeadersChange()); 
		}		
	};
    private class EditorHeadersChange implements Runnable {
		public void run() {                    
            // update Row Header model, size
            JTable rowHeader = _grid.getRowHeader();
            // The row header takes the new model's row header model and is resized to its
            // preferred size before the host editor is told about the new left margin.
            rowHeader.setModel(_grid.getGridModel().getRowHeaderModel());
            rowHeader.setSize(rowHeader.getPreferredSize());
            firePropertyChangeEvent("scrollable_left_margin", null, rowHeader); //$NON-NLS-1$
            _grid.getRowHeader().repaint();
            
            // update column header
            firePropertyChangeEvent("scrollable_top_margin", null, _grid.getTableHeader()); //$NON-NLS-1$
		}
    }
    

    protected String getSql() {
		return MessageFormat.format(QUERY_SCHEMA_AND_NAME, _schemaName, _tableName);
	}

	@Override
	public boolean update(IdeAction ideaction, Context context) {
		return _controller.update(ideaction, context);
	}
    
	@Override
	public boolean handleEvent(IdeAction ideaction, Context context) {
		if(_controller.handleEvent(ideaction, context)){
			return true;
		}
		return super.handleEvent(ideaction, context);
	}

	
	@Override
	protected void cleanUp() {
		// Undoes the constructor's wiring: closes the grid model, detaches the controller from
		// this view and removes the keystroke listener.
		_grid.closeModel();
		_controller.setView(null);
		Ide.getSettings().getKeyStrokeOptions().removeChangeListener(_keyStrokeListener);
	}

	@Override
	public Object getPrintable() {
		return _grid;
	}
	
	@Override
	protected void updateContent(boolean force) {
		open(force);
		// Action visibility is refreshed on the event thread after open has queued the fetch.
		UIUtils.runOnEventDispatchThread(new Runnable() {
					public void run() {
						updateVisibleActions();
					}    
				});    
	}

    @Override
    public Database getDatabase() {
        // Null until open has set _dbObject; the same holds for getConnection and
        // getConnectionName.
        return _dbObject != null ? _dbObject.getDatabase() : null;
    }

    @Override
    public Connection getConnection() {
    	return _dbObject != null ? _dbObject.getConnection() : null;
    }

    @Override
    public String getConnectionName() {
    	return _dbObject != null ? _dbObject.getConnectionName() : null;
    }
    
	// implementation for scrollable editor
    @Override
    public Controller getController() {
		// Links the grid controller to the superclass controller before returning it, on every
		// call.
		_controller.setSuperController(super.getController());
    	return _controller;
    }

    @Override
    public Component getScrollableLeftMargin() {
        // No left margin until the grid has a model; getScrollableTopMargin below follows the same
        // rule.
        return _grid.getGridModel() == null ? null : _grid.getRowHeader();
    }

    @Override
    public Component getScrollableTopMargin() {
        return _grid.getGridModel() == null ? null : _grid.getTableHeader();
    }

	public boolean insertRow() {
		// Only a true result from the grid marks the editor dirty; a false result leaves the dirty
		// state unchanged.
		boolean uncommited = _grid.addRow();
		if (uncommited) {
			markDirty(true);
		}
		return uncommited;
    }

	public boolean deleteRow() {
		boolean anyData = _grid.deleteRow();
		if (anyData) {
			markDirty(true);
		}
		return anyData;
    }

    /**
     * Requires a viewer node; true adds this editor to the node's dirty components and false
     * removes it.
     */
    private void markDirty(boolean val) {
        ViewerNode node = getViewerNode();
        if ( val ) {
            node.addDirtyComponent(this);
        } else {
            node.removeDirtyComponent(this);
        }
    }

	@Override
	public void save(ViewerNode node) throws IOException {
		// A false result from the grid's save becomes an IOException with the localized
		// save-failed message.
		if (!_grid.save(false,true)) {
			throw new IOException(OBResourcesArb.getString("SAVE_CHANGES_FAILED_MESSAGE"));
		}
	}

	private void  updateKeyMap(KeyStrokeOptions kso){
		// add the accelerators key map to the grid
		UIUtils.addIdeKeyBindings(_grid, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/raptor/oviewer/base/accelerators.xml");
	}
    
	@Override
	public Component getDefaultFocusComponent() {
		return _grid;
	}
	

    @Override
    public Object getEditorAttribute(String attrName) {
        if (attrName.equals("menu_id")) //$NON-NLS-
            return "Ta&ble"; //$NON-NLS-
        return super.getEditorAttribute(attrName);
    }	

	@Override
	public void updateActions() {
		this.updateVisibleActions();
		// The dirty state follows whether the grid reports unsaved changes, so saving or reverting
		// clears it here.
		markDirty(_grid.isChanged());
	}
    
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_bdbtableviewer_html"); //$NON-NLS-
	}
	
	@Override
	public ContextMenu getContextMenu() {
		// Returns null when there is no grid, and otherwise the grid's own context menu.
		return null==_grid?null:_grid.getContextMenu();
	}

    
    private class FetchTaskListener extends RaptorTaskAdapter {
        @Override
        public void taskCancelled (RaptorTaskEvent event){
            // Null columns mean nothing was fetched, so the controller's actions are disabled;
            // when columns exist from an earlier load, they are left on.
            if( _grid.getGridModel().getGridColumns() == null) {
                updateControllerActions(false);
            }
        }
    @Override
        public void taskFailed(RaptorTaskEvent event){
            if( _grid.getGridModel().getGridColumns() == null) {
                updateControllerActions(false);
            }   
    }
    @Override
        public void taskFinished(RaptorTaskEvent event){
    }
        private void updateControllerActions( final boolean enable) {
            // Posted to the event thread because task callbacks may arrive on another thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _controller.updateControllerActions(enable);
                }
            });
        }
    }
}
