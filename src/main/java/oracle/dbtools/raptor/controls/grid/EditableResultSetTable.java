/*
 * Turns the read-only result grid into an editor whose row changes live in an
 * EditableResultSetTableModel and are written back by save, rollback and the row-change auto-post.
 * setQuery swaps in a new model from RSTModelFactory and closes the previous one. open hooks a
 * save listener and a fetch listener onto the task wrapper, and both report through getLogPage on
 * the Swing event thread. A selection listener arms a one-shot timer that posts pending changes
 * when the user leaves an edited row. Row status (deleted, new, updated) is drawn as coloured
 * borders in both the cells and the row header, where hovering over a failed row shows its error
 * in a tip.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.controls.IActionUpdater;
import oracle.dbtools.raptor.controls.grid.contextmenu.DuplicateRow;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.extendedtype.ExtendedTypeFactory;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.Ide;
import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.DefaultLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.resource.IdeArb;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.MouseHoverListener;
import oracle.javatools.ui.MouseHoverSupport;
import oracle.javatools.ui.actiontip.ActionTipManager;
import oracle.javatools.ui.actiontip.ActionTipTask;
import oracle.javatools.ui.actiontip.DefaultActionTipComponent;

/**
 * Swing control, extends ResultSetTable, which displays the result of a query and allows for it to be edited.
 * For detailed information see {@link ResultSetTable}.
 * @see ResultSetTable
 */
public class EditableResultSetTable  extends  ResultSetTable {
    /**
     * Private and static, so every instance shares it; while it is null getLogPage falls back to
     * the IDE message page.
     */
    private static DataEditorLogPage _logPage;
    /**
     * Starts true; showMessages sets it to false once a save reports one or more errors, and
     * nothing here sets it back.
     */
    protected boolean success=true;
    /**
     * A single tip is reused for every hover: its row is set just before it is submitted to
     * ActionTipManager.
     */
    private ErrorTip errTip = new ErrorTip();
    /**
     * Created lazily by getRowHeader and cached, so the column model and the hover listener are
     * installed only once.
     */
    private JTable _rowHeader = null;
    /**
     * Checked for null in the constructor; the timer, edits, deletes, inserts and the task
     * listeners all call updateActions on it without a check.
     */
    private IActionUpdater actionUpdater = null;
    private SaveMessageShower saveTaskListener = null;
    /**
     * A 500 ms non-repeating timer that debounces selection changes before a pending auto-post
     * runs.
     */
    private Timer _timer;
    /**
     * Set by the selection listener when leaving the current row should post DML; the timer reads
     * it and clears it after saving.
     */
    private boolean _canPostDMLs = false;
    /**
     * Static, so DuplicateRow is added to the context menu only by the first constructor to run,
     * not once per table.
     */
    private static boolean _initStatics = false;
    
    // Following flags lets to overwrite defaults behavior of concrete instance
    private boolean _isInsertAllowed = true;
    /**
     * Insert and delete flags are ANDed with isEditable in their getters; the other four flags are
     * returned as they are.
     */
    private boolean _isDeleteAllowed = true;
    private boolean _isRefreshAllowed = true;
    private boolean _isFilterFieldAllowed = true;
    private boolean _isCommitActionAllowed = true;
    private boolean _isRollbackActionAllowed = true;
	/**
	 * Created and bound to this grid in the constructor, then unbound in closeModel.
	 */
	protected EditableGridController _controller = null;
    /**
     * Added to the fetch task wrapper's listeners in open when the grid is editable.
     */
    protected FetchTaskListener fetchTaskListener =  null;
	/**
	 * The model built by the most recent setQuery; it is closed before the next setQuery replaces
	 * it.
	 */
	private EditableResultSetTableModel _setQueryRSTM;
    
    public EditableResultSetTable(IActionUpdater actionUpdater) {
        super();
        _editable = true;
        // Runs before the null check below, so the shared DuplicateRow menu is added even when
        // construction then throws.
        initStatics();
        // A null updater is rejected because many paths call it unconditionally.
        if(actionUpdater == null) 
            throw new IllegalArgumentException();
        saveTaskListener = new SaveMessageShower();
        fetchTaskListener = new FetchTaskListener();
        this.actionUpdater = actionUpdater;
        // The copy adapter refuses to paste into any column whose SQL type is an extended type;
        // the view column is mapped to a model index before the type lookup.
        this._copyAdapter = new RaptorGridCopyAdapter(this) {
            protected boolean valueCanBePasted(int row, int col) {
                if(super.valueCanBePasted(row, col)) {
                    return !DataTypesUtil.isExtendedType(null, getGridModel().getColumnSqlType(convertColumnIndexToModel(col)));
                }
                return false;
            }
        };
        _timer = new Timer(500, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Posts only when the listener allowed it. The commit argument is the negation of
                // the model's DML_IMMIDIATE_COMMIT_IMMIDIATE constant, and there is no pre-commit
                // prompt.
                if(_canPostDMLs) {
                    save(!EditableResultSetTableModel.DML_IMMIDIATE_COMMIT_IMMIDIATE, false);
                    _canPostDMLs = false;
                }
                // Actions are refreshed on every tick, including ticks where nothing was posted.
                actionUpdater.updateActions();
            }
        });

        // One-shot, so each restart fires a single time.
        _timer.setRepeats(false);
        this.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Selection events that arrive while no editable model is installed, or while the
                // model is busy, are ignored.
                if(getGridModel()==null || getGridModel().isBusy()) {
                    return;
                }

                // Intermediate events from a drag are skipped, so only the final selection is
                // evaluated.
                if(e.getValueIsAdjusting()) {
                    return;
                }
                // The auto-post timer is armed only when the model reports changes and is
                // configured to post on row change.
                if(isChanged() && getGridModel().isPostOnRowChange()){
                    int r = getSelectedRow();
                    // A post is allowed only if changed rows exist and the selected row exists, is
                    // not in error and is not a new row. The index r is the view row and is passed
                    // to the model as is.
                    _canPostDMLs = 
                        !getGridModel().isBusy() &&
                        getGridModel().getChangedRows().size() > 0
                        && r != -1 && !isRowError(r) && r != -1 && !isNewRow(r);
                // Restarting means quick moves collapse into one post. For example, selections at
                // 0, 200 and 400 ms fire once, at about 900 ms.
                if(_timer.isRunning()) {
                    _timer.stop();
                }
                _timer.start();

                } 
            }
        });
        // The controller owns the filter field and the editable context menu that closeModel and
        // deletePersistentSettings reach.
        _controller = new EditableGridController();
        _controller.setGrid(this);
    }
    
	public EditableGridController getController() {
		return _controller;
	}

    /**
     * Adds the save listener to the wrapper's list, if the grid is editable and the listener is
     * not already there, and then reverses the whole list even when nothing was added. For
     * example, [a, b] becomes [a, b, s] and then [s, b, a], so the listener just appended is now
     * first. The fetch listener is appended without reordering, and then the base class opens the
     * wrapper.
     */
    public void open(final RaptorEditableGridTaskWrapper gridwrapper) throws ExecutionException {
        List editListeners = gridwrapper.getSaveRaptorTaskListeners();
        if (isEditable() && !editListeners.contains(saveTaskListener)) {
            editListeners.add(saveTaskListener);
        }
        // reverse the order of the save listeners
        Collections.reverse(editListeners);
        
        List activeListeners = gridwrapper.getRaptorTaskListeners();
        if (isEditable() && !activeListeners.contains(fetchTaskListener)) {
            activeListeners.add(fetchTaskListener);
        }
        super.open(gridwrapper);
    }

	/**
	 * Returns whether the caller may go on with its refresh. With no changes it returns true. On
	 * response 0 the changes are dropped and it returns true. On response 1 it starts a save and
	 * returns false; any other response returns false.
	 */
	public boolean preRefresh() {
        if (isChanged()) {
            String tableName = this.getGridModel().getTableName();
            String msg = MessageFormat.format(IdeArb.getString(216), tableName);
            // The table name serves as both the message argument and the dialog title.
            final int resp = MessageDialog.confirmOrCancel(Ide.getMainWindow(), msg, tableName, null);
            switch (resp) {
                case 0:
                    return true; // ignore changes
                case 1:
                    this.save();
                    return false;
                default:
                    return false;
            }
        }
        return true;
	}
    /**
     * refresh table content (NOT persisted data) checking for changes if checkchanges is true
     */
    public void refresh(boolean checkchanges) {
        try {
            // With checkchanges false, or with no changes, the grid is refreshed straight away
            // without a prompt.
            if (isChanged() && checkchanges) {
                String tableName = this.getGridModel().getTableName();
                String msg = MessageFormat.format(IdeArb.getString(216), tableName);
                final int resp = MessageDialog.confirmOrCancel(Ide.getMainWindow(), msg, tableName, null);
                switch (resp) {
                    case 0:
                        super.refresh(); // ignore changes
                        break;
                    case 1:
                        // Choosing save does not refresh the grid here; only the save is started.
                        this.save();
                        break;
                    default:
                        break;
                }               
            } else {
                super.refresh();                
            }            
        } catch (Exception e) {
            // Any failure is logged to java.util.logging, using its top stack frame as the
            // message, and to the log page; it is not rethrown.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            getLogPage().log(RaptorTaskUtils.getErrorMessage(e), true);
            return;
        }
    }
    /**
     * refresh table content (NOT persisted data)
     */
    public void refresh() {
        refresh(true);
    }
    
    /**
     * saved changes from GUI in table to persisted data
     */
    public boolean save(boolean commit,boolean promptprecommit) {
        // Returns false when no editable model is installed; otherwise it returns whatever the
        // model's save returns.
        EditableResultSetTableModel gridModel = getGridModel();
        if(gridModel != null){
            // An open cell editor is stopped first so the value being typed reaches the model
            // before the model saves.
            if(this.isEditing()){
                TableCellEditor cellEditor = this.getCellEditor(this.getEditingRow(), this.getEditingColumn());
                if( cellEditor != null ){
                    cellEditor.stopCellEditing();
                }
            }
            return gridModel.save(commit,promptprecommit);
        } else{
            return false;
        }
    }
    
    /**
     * saved changes from GUI in table to persisted data
     */
    public void save() {
        // Saves without committing and without a pre-commit prompt.
        save(false, false);
    }

    /**
     * discard all changes made(persisted data changes aborted and GUI visible changes discarded)
     */
    public void rollback() {
        // Queued on RaptorTaskManager as a DeferUIOperationTask rather than run inline.
        DeferUIOperationTask task = new DeferUIOperationTask(Messages.getString("EditableResultSetTable.0")){ //$NON-NLS-1$
            protected void invokeLater() {
                getGridModel().rollback();
                // refresh(false) skips the discard prompt, because the model has just rolled back.
                refresh(false);
                // Reuses the save listener so rollback output appears in the log page the same way
                // save output does.
                saveTaskListener.showMessages();
            }

            // Gives the task the connection name of the current model.
            public String getConnectionName() {
                return getGridModel().getConnectionName();
            }
        };
        RaptorTaskManager.getInstance().addTask(task);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        super.setValueAt(aValue, rowIndex, columnIndex);
        // After each cell edit, actions are recomputed so that save and rollback enablement
        // follows the change.
        this.actionUpdater.updateActions();
    }
    
    public void addColumn(TableColumn aColumn) {
        super.addColumn(aColumn);
        // Every column added to the table gets a new ResultSetTableCellRenderer, which replaces
        // any renderer it already had.
        aColumn.setCellRenderer(new ResultSetTableCellRenderer());
    }

    public void setQuery(String connectionName, String sql, List<?> queryParams, Map<String, ?> bindParams) {
        setQuery(connectionName, sql, queryParams, bindParams, null);
    }
    
    /**
     * The order matters: close the old model, build a new one for the connection, init it, copy
     * the vertical-display flag, install it with setModel, then hand it the log page.
     */
    public void setQuery(String connectionName, String sql, List<?> queryParams, Map<String, ?> bindParams, DBObject source) {
    	if (_setQueryRSTM != null) {
    		_setQueryRSTM.closeModel();
    	}
        EditableResultSetTableModel gridModel = RSTModelFactory.getEditableResultSetTableModel(connectionName);

        _setQueryRSTM = gridModel;
        gridModel.init(sql, connectionName, queryParams, bindParams, source);
        // isVerticalDisplay returns false in this class, so false is passed here.
        gridModel.setVerticalDisplay(this.isVerticalDisplay());
        setModel(gridModel);
        gridModel.setLogPage(getLogPage());
	}
    
	public void setQuery(String connectionName, String sql, List<?> queryParams, Map<String, ?> bindParams, DBObject source,
			List<String> uneditableColumns, List<String> editableColumns) {
		setQuery(connectionName, sql, queryParams, bindParams, source);
		// The column lists are applied only after setQuery has installed the new model, because
		// getGridModel reads the installed model.
		getGridModel().setUneditableColumns(uneditableColumns);
		getGridModel().setEditableColumns(editableColumns);
	}
	
	/**
	 * Chains the column-list overload, then restricts editing of the listed model rows.
	 */
	public void setQuery(String connectionName,
			String sql, List<?> queryParams, Map<String, ?> bindParams, DBObject source,
			List<String> uneditableColumns, List<String> editableColumns, List<Integer> uneditableRows) {
		setQuery(connectionName, sql, queryParams, bindParams, source, uneditableColumns, editableColumns);
		getGridModel().setUneditableRows(uneditableRows);
	}
	
    /**
     * Toggles the deletion mark on the selected rows and always returns true, even when nothing is
     * selected or no editable model is installed.
     */
    public boolean deleteRow() {
        int selectedRows = getSelectedRowCount();
        if (selectedRows < 1) {
            return true;
        }
        EditableResultSetTableModel model = getGridModel();
        if (model != null) {
            boolean allDeleted = false;
            // With one row selected, that row's mark is simply flipped.
            if (selectedRows == 1) {            
                if( model.isRowDeleted(getSelectedRow())) {
                    model.markRowDeleted(getSelectedRow(), false);
                } else {
                    model.markRowDeleted(getSelectedRow(), true);
                }
                
            } else {
                // Despite its name, allDeleted becomes true when any selected row is not yet
                // marked deleted.
                int[] rows = getSelectedRows();
                for (int i=0; i<selectedRows; i++) {
                    if (!model.isRowDeleted(rows[i])) {
                        allDeleted = true;
                    }
                }

                // If any selected row was unmarked, every selected row is marked; otherwise every
                // one is unmarked. For example, with rows 2, 3 and 5 where only 3 is unmarked, all
                // three are marked; if all three are already marked, all are unmarked.
                for (int i=0; i<selectedRows; i++) {
                    if (allDeleted == false) {
                        model.markRowDeleted(rows[i], false);
                    } else {
                        model.markRowDeleted(rows[i], true);
                    }
                }
            }
            repaint();
            actionUpdater.updateActions();
        }
        return true;
    }
    
    /**
     * Delegates with a null row model.
     */
    public boolean addRow() {
		return addRow(null);
    }
    
    /**
     * 
     * @param rowmodel an alternate row to add
     * @return return if there is a row added
     */
    public boolean addRow(RaptorGridRowModel rowmodel) {
        // The new row goes directly below the selection. With selected row 4 it goes to 5; with no
        // selection it is appended after the last loaded row.
        int selRow = getSelectedRow();
        int newRow;
        if(selRow<0){
            // if no selected row then get last row.
            newRow = getLoadedRowCount();
        } else {
            // insert below selected row
            newRow = selRow + 1;            
        }
        // An open editor is stopped before the insert so its value is written to the model before
        // the row indices shift.
        if (this.isEditing()) {
            TableCellEditor cellEditor = this.getCellEditor(this.getEditingRow(), this.getEditingColumn());
            if (cellEditor != null) {
                cellEditor.stopCellEditing();
            }
        }
        boolean status = getGridModel().addRow(newRow,rowmodel);
        // Selects the first cell of the new row and takes focus so typing starts there.
        this.changeSelection(newRow, 0, false, false);
        this.requestFocusInWindow();
        actionUpdater.updateActions();
        return status;
    }

    /**
     * Always false in this class; setVerticalDisplay below ignores its argument.
     */
    public boolean isVerticalDisplay() {
        return false;
    }

    public void setVerticalDisplay(boolean verticalDisplay) {
    }
    
    /**
     * Returns null when the installed model is not an EditableResultSetTableModel. Several
     * delegating methods below dereference the result without checking.
     */
    public EditableResultSetTableModel getGridModel() {
        if (this.getModel() instanceof EditableResultSetTableModel)
            return (EditableResultSetTableModel)this.getModel();
        return null;
    }
    public boolean isEditable() {
        EditableResultSetTableModel m = getGridModel();
        if(m== null)
            return false;
        // Editing requires both this table's flag and the model's own flag.
        return _editable && getGridModel().isEditable();
    }
    
    public void setEditable(boolean editable) {
        super.setEditable(editable);
    }
    
    /**
     * Gives data cells a red etched border for deleted rows and a green one for new rows. Updated
     * rows get no cell border here; only the row header marks them.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (this.getModel() instanceof EditableResultSetTableModel && c instanceof JComponent) {
            EditableResultSetTableModel model = (EditableResultSetTableModel)this.getModel();
            // The model is indexed by model row, so the view row is converted first.
            int midx = convertRowIndexToModel(row);
            if (model.isDeletedRow(midx)) {
                ((JComponent)c).setBorder(BorderFactory.createEtchedBorder(Color.RED, Color.BLACK));
            } else if (model.isNewRow(midx)) {
                ((JComponent)c).setBorder(BorderFactory.createEtchedBorder(Color.GREEN, Color.BLACK));
            }
        }
        return c;
    }
    /**
     * Builds the row header once. Its column model is replaced so that each header column gets the
     * status renderer, and a 500 ms hover listener is added.
     */
    public JTable getRowHeader() {
        if (_rowHeader == null) {
            _rowHeader = super.getRowHeader();
            _rowHeader.setColumnModel(new EditableRowHeaderColumnModel());
            new MouseHoverSupport(_rowHeader, 500, false).addMouseHoverListener(new MouseHoverListener() {
                public void mouseHovered(MouseEvent e) {
                    // The hover point is resolved with this table's rowAtPoint, so header and grid
                    // rows are taken to line up.
                    int row = EditableResultSetTable.this.rowAtPoint(e.getPoint());
                    if (row != -1 && EditableResultSetTable.this.isRowError(row)) {
                        try {
                            // The shared tip gets the hovered row before submission; a failed
                            // submission is only logged.
                            EditableResultSetTable.this.errTip.setRow(row);
                            ActionTipManager.getActionTipManager().submitTipTask(EditableResultSetTable.this.errTip);
                        } catch (Exception ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                        }
                    }
                }
            });
        }
        return _rowHeader;
    }
    
    protected class EditableRowHeaderColumnModel extends RowHeaderTableColumnModel {
        
        protected EditableRowHeaderColumnModel() {
            super(EditableResultSetTable.this);
        }
        /**
         * Each header column added gets a new EditableRowHeaderCellRenderer.
         */
        public void addColumn(TableColumn aColumn) {
            super.addColumn(aColumn);
            aColumn.setCellRenderer(new EditableRowHeaderCellRenderer());
        }
    }

    /**
     * Row header cell renderer, supports showing the row status (delete, new, update).
     */
    protected class EditableRowHeaderCellRenderer extends RowHeaderCellRenderer {
        private static final long serialVersionUID = 1L;
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            // Alignment is set before super renders, so the row number comes out right-aligned.
            setHorizontalAlignment(RIGHT);
            JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Starts from the border super produced. Precedence is deleted (red), then new
            // (green), then updated (blue); an unchanged row keeps super's border.
            Border border = c.getBorder();            
            EditableResultSetTableModel em = EditableResultSetTable.this.getGridModel();
            if( em != null ){
                int midx = EditableResultSetTable.this.convertRowIndexToModel( row );
                // Negative model indices skip the status lookup and keep the default border.
                if( midx >= 0 ){
                    // note if isDeletedRow is true then border can not be changed again
                    if ( em.isDeletedRow( midx ) ){
                        border = BorderFactory.createEtchedBorder(Color.RED, Color.BLACK);
                        // note if isNewRow is true then border can not be changed again
                    } else if ( em.isNewRow( midx ) ){
                        border = BorderFactory.createEtchedBorder(Color.GREEN, Color.BLACK);
                        // note if isUpdatedRow is true then border can not be changed again
                    } else if ( em.isUpdatedRow( midx ) ){
                        border = BorderFactory.createEtchedBorder(Color.BLUE, Color.BLACK);
                    }
                }
            }
            // A non-null border gets a 2 px empty inset on its right, inside the coloured edge; a
            // null border is left null.
            if (border != null) {
                Border b = BorderFactory.createEmptyBorder(0,0,0,2);
                border = BorderFactory.createCompoundBorder(border, b);
            }
            c.setBorder(border);
            return c;
        }
        
    }

    public static AbstractLogPage getLogPage() {
        if (_logPage != null) {
            return _logPage;
        }
        // Falls back to the IDE's message page when no data-editor page is set.
        return (AbstractLogPage)LogManager.getLogManager().getMsgPage();
    }

    public static final class DataEditorLogPage extends DefaultLogPage {
        public DataEditorLogPage() {
            // A log page with view id DataEditorLogPage, a localized title and the fix-source menu
            // hidden.
            super(new ViewId("DataEditorLogPage", Messages.getString("EditableResultSetTable.12")), null, //$NON-NLS-1$
                  false, HIDE_FIX_SOURCE_MENU);
        }
    }

    /**
     * The accessors below assume an editable model is installed, since getGridModel returns null
     * otherwise.
     */
    public List<String> getLog() {
        return getGridModel().getLog();
    }
    
    public int getNumberOfSaveErrors() {
        return getGridModel().getNumberOfErrors();
    }
    public String getDbTableName() {
        return getGridModel().getTableName();
    }
    /**
     * Converts the view row to a model row before looking up the error. isRowError and isNewRow
     * below pass their index through unchanged.
     */
    public String getErrorMessage(int r) {
        return getGridModel().getErrorMessage(this.convertRowIndexToModel(r));
    }
    public boolean isRowError(int r) {
        return getGridModel().isRowError(r);
    }
    public boolean isNewRow(int r) {
        return getGridModel().isNewRow(r);
    }
    public boolean isChanged(){
        return getGridModel().isChanged();
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.controls.grid.ResultSetTable#canSortNow()
     */
    @Override
    public boolean canSortNow() {
        // Sorting is blocked while the model reports pending changes.
        if(isChanged())return false;
        return super.canSortNow();
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.controls.grid.ResultSetTable#canColumnSelectNow()
     */
    @Override
    public boolean canColumnSelectNow() {
        // Plain delegation: column selection has no extra rule here.
        return super.canColumnSelectNow();
    }

    /* (non-Javadoc)
     * @see oracle.dbtools.raptor.controls.grid.ResultSetTable#canAutoFilter(int)
     */
    @Override
    public boolean canAutoFilter(int c) {
        // Auto-filter is blocked while there are pending changes, the same as sorting.
        if(isChanged())return false;
        return super.canAutoFilter(c);
    }

    /**
     * Intercepts a selection change caused by the Tab key that wraps to the first cell.
     * If the table is editable, the selection moves past the last row instead, and a new
     * row is added there when inserts are allowed.
     * @see javax.swing.JTable#changeSelection(int, int, boolean, boolean)
     */
    
    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
    	// Reads the AWT event being dispatched to tell whether this selection change came from a
    	// key press.
    	AWTEvent event = EventQueue.getCurrentEvent();
    	KeyStroke ev = null;
    	if(event instanceof KeyEvent e) {
    		// Matches only Tab with no modifiers that lands on cell (0, 0), so Shift+Tab and mouse
    		// clicks pass through untouched.
    		if(row == 0 && column == 0 && KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0)) && isEditable()) {
    			// Redirects the target to the index just past the last row; for a 10-row grid that
    			// is row 10.
    			row=getRowCount();
        		// The row is inserted through the model directly, so no cell editor is stopped and
        		// actions are not updated, unlike addRow above.
        		if( isInsertAllowed() ) {
    	    		getGridModel().addRow(row);
    	    	}
        	}
    	}
            
      	// Every other case reaches JTable's normal selection logic with the original or redirected
      	// indices.
      	super.changeSelection(row, column, toggle, extend);
    }

    /**
     * Supplies the hover tip: a localized title plus the failed row's error message, placed over
     * that row's header cell, and cancelable.
     */
    private class ErrorTip implements ActionTipTask {

        /**
         * Set by setRow before each submission; it is a view row of the grid.
         */
        int row = 0;

        ErrorTip() {

        }

        void setRow(final int r) {
            row = r;
        }

        @Override
        public void actionTipResult(final ActionTipManager.TaskResult result) {
            // Nothing in here
        }

        @Override
        public JComponent getActionTipContent() {
            return new DefaultActionTipComponent(this, Messages.getString("EditableResultSetTable.1"), //$NON-NLS-1$
                                                 EditableResultSetTable.this.getErrorMessage(row));
        }

        @Override
        public Rectangle getLocation() {
            // Both the location and the parent come from getRowHeader, so the tip is anchored to
            // the header, not the data grid.
            return EditableResultSetTable.this.getRowHeader().getCellRect(row, 0, true);
        }

        @Override
        public JComponent getParentComponent() {
            return EditableResultSetTable.this.getRowHeader();
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
    
    /**
     * Builds a copy of the selected row one cell at a time and inserts it through addRow below the
     * selection. It returns true when the copy was added and false when nothing is selected, an
     * extended type has no factory, or anything throws.
     */
    public boolean duplicateRow() {
        int selectedRow = getSelectedRow();
        try {
            // Returns false before any model access when there is no selection.
            if (selectedRow == -1) { //No need to duplicate if no row is selected.
                return false;
            }
            // The row must be a model index because getRowModel reads the model directly.
            selectedRow = convertRowIndexToModel(selectedRow);
            List newRow = new ArrayList();
            // Checked again after conversion, in case the model index is -1.
            if (selectedRow == -1) { //No need to duplicate if no row is selected.
                return false;
            }

            RaptorGridRowModel rowToDepulicate = getGridModel().getRowModel(selectedRow);
            List columns = getGridModel().getGridColumns();
            // Every per-column failure logs this localized prefix followed by the column's SQL
            // type name.
            String errMsg = "\n" + Messages.getString("EditableResultSetTable.3"); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < columns.size(); i++) {
                Object value = rowToDepulicate.getRow().get(i).getCellData();
                int type = ((ResultSetGridColumn)columns.get(i)).getSqlType();
                Object newValue = null;
                // Extended-type cells are duplicated only when non-null and not empty as a string.
                // Null or empty extended cells become null in the copy.
                if (DataTypesUtil.isExtendedType(value, type) //check if column data type is extended type
                    && value != null && !value.toString().equals(""))  //check if the column value to be duplicted is not null or empty
                {
                    //check if the parameter 'value' is of extended type which supports duplication method
                    if (DataTypesUtil.canDuplicate(value, type)) {

                        ExtendedType extendedType = ExtendedTypeFactory.getExtendedType(value, type);

                        // A missing extended type stops the whole duplication, and nothing is
                        // added.
                        if (extendedType == null) {
                            getLogPage().log(errMsg + ((ResultSetGridColumn)columns.get(i)).getSqlTypeName(),true);
                            return false;
    
                        } else {
                            // A SQLException from duplicate only blanks this cell; the loop
                            // carries on with the remaining columns.
                            try {
                                extendedType.duplicate();
                                newValue = extendedType;
                            } catch (SQLException e1) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e1.getStackTrace()[0].toString(), e1);
                                getLogPage().log(errMsg + ((ResultSetGridColumn)columns.get(i)).getSqlTypeName(), true);
                                newValue = null;
                            }
                        }
                    }
                }
                else if (!DataTypesUtil.isExtendedType(value, type)) {
                    // Plain values are copied through DataTypesUtil with the model's connection.
                    // Values it cannot duplicate stay null, as do ones whose copy throws.
                    if (DataTypesUtil.canDuplicate(value, type)) {
                        try {
                            newValue =
                                    DataTypesUtil.getDuplicate(value, getGridModel().getConnection(),
                                                               type);
                        } catch (SQLException e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                            getLogPage().log(errMsg + ((ResultSetGridColumn)columns.get(i)).getSqlTypeName(), true);
                            newValue = null;
                        } catch (DBException e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                            getLogPage().log(errMsg + ((ResultSetGridColumn)columns.get(i)).getSqlTypeName(), true);
                            newValue = null;
                        }
                    }
                }
                // Each new cell carries the model's connection name.
                newRow.add(new ResultSetGridCell(newValue, this.getGridModel().getConnectionName()));
            }
            // Goes through addRow, so an open editor is stopped and the copy lands directly below
            // the selected view row.
            addRow(new RaptorGridRowModel(newRow));
            return true;
        } catch (Exception se) {
            // Any other failure, including a missing model, is logged and reported as false.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, se.getStackTrace()[0].toString(), se);
            return false;
        }
    }
    /**
     * Guarded by the static flag, so only the first table to be constructed adds DuplicateRow.
     */
    private void initStatics() {
        //The duplicate_row menu should be shown only for the editable result set table which supports
        //"Insert"- New Row operation.
        if (!_initStatics) {
            this.addGridContextMenu(DuplicateRow.getInstance());
            _initStatics = true;
        }
    }

    /**
     * Logs the task error, either immediately or later on the UI thread.
     */
    private void logError(final RaptorTaskEvent throwableRunnable, boolean now){
        // Writes a blank line and then the task's error as an error entry, then refreshes actions.
        Runnable r = new Runnable() {
            public void run() {
                getLogPage().log("\n");
                getLogPage().log(RaptorTaskUtils.getErrorMessage(throwableRunnable.getThrowable()),true);
                actionUpdater.updateActions();
            }
        };
        // With now true it runs on the caller's thread; otherwise it is queued on the Swing event
        // thread. Every call in this class passes false.
        if (now) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Shows the save messages in the log page for the save tasks.
     */
    private class SaveMessageShower extends RaptorTaskAdapter {
        /**
         * Failures and cancellations of save tasks are logged as errors; a finished save shows the
         * accumulated save log.
         */
        @Override
        public void taskFailed(RaptorTaskEvent throwableRunnable) {
            logError(throwableRunnable, false);
        }

        @Override
        public void taskCancelled(RaptorTaskEvent throwableRunnable) {
            logError(throwableRunnable, false);
        }

        /**
         * No error branch is taken here; the error count is read inside showMessages.
         */
        public void taskFinished(RaptorTaskEvent e) {
            showMessages();
        }

        /**
         * Show the save messages in the logpage.
         * The log messages are copied first and written later on the UI thread.
         */
        void showMessages(){
            // The model's log is copied on the calling thread; the page is then written from that
            // snapshot on the event thread.
            final ArrayList log = new ArrayList(getLog());
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    AbstractLogPage page = EditableResultSetTable.getLogPage();
                    // Shows and activates the page before writing, so save results come into view.
                    page.show();
                    page.activate();
                    page.log("\n");
                    for (int i = 0; i < log.size(); i++) {
                        if( log.get(i) != null){
                            page.log((String)log.get(i) + System.getProperty("line.separator"));
                        }
                    }

                    page.log(System.getProperty("line.separator"));
                    // The error count is read on the event thread, after the log lines have been
                    // written.
                    int nrError = getNumberOfSaveErrors();

                    // Exactly one error uses the singular message; two or more use the plural
                    // message with the count.
                    if (nrError > 0) {
                        success=false;
                        if (nrError == 1) {
                            page.log(MessageFormat.format(ConnectionArb.getString("EDITRS_SING_ERR"),
                                                                                  getDbTableName()) +
                                     System.getProperty("line.separator"));
                        } else {
                            page.log(MessageFormat.format(ConnectionArb.getString("EDITRS_PLUR_ERR"),
                                                                                  nrError,
                                                                                  getDbTableName()) +
                                     System.getProperty("line.separator"));
                        }
                        // Scans the loaded rows and numbers them from 1 for display, so model row
                        // 0 is reported as row 1.
                        for (int i = 0; i < getLoadedRowCount(); i++) {
                            if (isRowError(i)) {
                                page.log(MessageFormat.format(ConnectionArb.getString("EDITRS_ROW_ERR"),
                                                                                      i+1,
                                                                                      getGridModel().getErrorMessage(i)));
                            }
                        }
                    }
                    actionUpdater.updateActions();
                    EditableResultSetTable.this.requestFocusInWindow();
                    // Clears the model's log at the end so the next save starts empty.
                    getLog().clear();
                }
            });
        }
    }
    public void registerGridUpdater(IRaptorGridUpdater gridUpdater) {
        EditableResultSetTableModel gridModel = getGridModel();
		// Does nothing when no editable model is installed.
		if(gridModel != null) {
            gridModel.registerGridUpdater(gridUpdater);
        }
    }
    
    /**
     * Insert and delete also require isEditable, so setting their flag true cannot enable them on
     * a read-only grid.
     */
    public boolean isInsertAllowed() {
        return isEditable() && _isInsertAllowed;
    }
    /*
     * This overrides insert operation. If editable default is true. If not modifieable return false
     */
    public void setInsertAllowed(boolean value) {
        _isInsertAllowed = value;
    }
    public boolean isDeleteAllowed() {
    	return isEditable() && _isDeleteAllowed;
    }
    /*
     * This overrides delete  operation. If editable default is true. If not modifieable return false
     */
    public void setDeleteAllowed(boolean value) {
        _isDeleteAllowed = value;
    }
    /**
     * Refresh, commit, rollback and filter flags are returned unchanged, without regard to
     * editability.
     */
    public boolean isRefreshAllowed() {
        return _isRefreshAllowed;
    }

    /*
     * This overrides fetch/refresh operation. Default is true.
     */
    public void setRefreshAllowed(boolean value) {
        _isRefreshAllowed = value;
    }
    public boolean isCommitActionAllowed() {
        return _isCommitActionAllowed;
    }

    public void setCommitActionAllowed(boolean value) {
        _isCommitActionAllowed = value;
    }
    public boolean isRollbackActionAllowed() {
        return _isRollbackActionAllowed;
    }

    public void setRollbackActionAllowed(boolean value) {
        _isRollbackActionAllowed = value;
    }
    public boolean isFilterFieldAllowed() {
        return _isFilterFieldAllowed;
    }
    
    public void setFilterFieldAllowed(boolean value) {
        _isFilterFieldAllowed = value;
    }
   
    public void closeModel() {
    	// The base model is closed first; then the controller is unbound and its editable context
    	// menu is removed.
    	super.closeModel();
        _controller.setGrid(null);
        this.removeGridContextMenu(this.getController().getEditableGridContextMenu());
	}
    
    private class FetchTaskListener extends RaptorTaskAdapter {
        /**
         * A cancelled fetch is logged as an error.
         */
        public void taskCancelled(final RaptorTaskEvent throwableRunnable) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getLogPage().log("\n");
                    getLogPage().log(RaptorTaskUtils.getErrorMessage(throwableRunnable.getThrowable()),true);
                    // The filter field is enabled only when there are no pending changes, and only
                    // if filtering is allowed.
                    if (isFilterFieldAllowed()) {
                        _controller.getGridFilterField().setEnabled(!isChanged());                    
                    }
                    actionUpdater.updateActions();
                }
            });
        }
        /**
         * A failed fetch is logged and actions are refreshed; the filter field is left as it is.
         */
        public void taskFailed(final RaptorTaskEvent throwableRunnable) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    getLogPage().log("\n");
                    getLogPage().log(RaptorTaskUtils.getErrorMessage(throwableRunnable.getThrowable()),true);
                    actionUpdater.updateActions();
                }
            });
        }
        public void taskFinished(RaptorTaskEvent e) {
            GridFilterField filterField = _controller.getGridFilterField();
            if (filterField != null) {
                // A non-empty filter text is persisted when the fetch completes; a missing field
                // or empty text is skipped.
                if (filterField.getText() != null && !filterField.getText().equals("")) {
                    filterField.persistFilters();
                }
            }
            
            // The action refresh is queued on the event thread after the filter has been
            // persisted.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    actionUpdater.updateActions();
                }
            });
        }        
    }

    /**
     * Deletes the controller's persisted filters, then the base class settings; this assumes the
     * filter field exists.
     */
    public void deletePersistentSettings() {
        _controller.getGridFilterField().deletePersistedFilters();
        super.deletePersistentSettings();
    }

}
