/*
 * Table model that fills a grid from an IRowIterator in batches, one batch per background fetch
 * task. Each record's values become one row of cells. Columns and their metadata are also taken
 * from the iterator, built on first request and cached until init is called again. Filter text is
 * passed to the iterator when it is an AbstractOnsdIterator. Closing the model also closes the
 * iterator.
 */
package oracle.dbtools.raptor.onsd.controls.grid;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.IRowIterator;
import oracle.dbtools.raptor.controls.grid.IteratorTableModel;
import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;
import oracle.dbtools.raptor.onsd.iterator.AbstractOnsdIterator;

public class OnsdIteratorTableModel extends IteratorTableModel {
	/**
	 * Set by init; the model has no connection name or iterator until then.
	 */
	protected String connName;
	/**
	 * Lazily built column cache; null means "rebuild on next getGridColumns".
	 */
	protected transient ArrayList<GridColumn> columns = null;
	protected transient IRowIterator<Iterable> rowIterator = null;
	
	public OnsdIteratorTableModel() {
		super();
		// The batch size comes from the ARRAYFETCHSIZE configuration value.
		setFetchSize(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"));
	}

	public void init(String connName, IRowIterator rowIterator) {
		this.connName = connName;
        this.rowIterator = rowIterator;
        // Clearing the cache makes the columns come from the new iterator's fields.
        columns = null;
		
		this.rowIterator = rowIterator;
	}
	
    protected RaptorTask<List<RaptorGridRowModel>> createFetchTask(String source, boolean atomic, IRaptorTaskRunMode runModel, final int fetchSize) {
        return new RaptorTask<List<RaptorGridRowModel>>(source, atomic, runModel) {

            @Override
            protected List<RaptorGridRowModel> doWork() throws TaskException {
                try {
                	// Checked before and after the fetch, so a cancelled task stops without
                	// fetching or returning rows.
                	checkCanProceed();
                	fetchNext(fetchSize, getRaptorTaskProgressUpdater());
                	checkCanProceed();
                } catch (ExecutionException e) {
                    throw new TaskException(e);
                }
                // Returns the model's whole row list, not only the rows added by this batch.
                return getModelList();
            }

            @Override
            public boolean cancel() {
                return true;
            }
        };
    }
	
	protected void fetchNext(int fetchSize, IRaptorTaskProgressUpdater updater) throws ExecutionException {
        if(rowIterator!=null){
	        // New rows are numbered on from the rows already held, so each batch appends.
	        int currentRowIndex = getModelList().size();
		    // The post-decrement limits the batch: with fetchSize 3 the test sees 3, 2, 1 and then
		    // 0, so at most three rows are read. Fewer are read if the iterator runs out first.
		    while ((fetchSize--) > 0 && rowIterator.hasNext()) {
		    	Iterable record = rowIterator.next();
		    	
			    ArrayList<RaptorGridCell> cells = new ArrayList<RaptorGridCell>();
			    // A null record still adds a row, but one with no cells.
			    if(record!=null){
			    	for(Object w:record){
					    RaptorGridCell cell = new RaptorGridCell(w);
					    cells.add(cell);
			    	}
			    }
			    addRow(cells, currentRowIndex);
			    currentRowIndex++;
		    }
	    }
	    // Marks the model complete when the iterator is exhausted, and also when there is no
	    // iterator at all.
	    if(rowIterator==null || !rowIterator.hasNext()){
		    setAllRowsFetched(true);
	    }
	}
	
	@Override
	public int getColumnCount() {
		return getGridColumns().size();
	}

	@Override
	public List<? extends GridColumn> getGridColumns() {
        if(columns == null) {
        	columns = new ArrayList<>();
        	// Without an iterator the list stays empty, so getColumnCount returns 0.
        	if(rowIterator!=null){
	    		int count = rowIterator.getFieldCount();
	    		for(int i=0;i<count;i++){
	    			String colomnName = rowIterator.getFieldName(i);
	    			Object metaData = rowIterator.getFieldMetadata(i);
		            OnsdGridColumn col = new OnsdGridColumn(colomnName, false);
		            col.setMetaData(metaData);
					columns.add(col);
	    		}
        	}
    	}
		return columns;
	}

	public String getConnectionName() {
		return connName;
	}

	public String getModelUniqueName() {
		if(rowIterator!=null){
			return rowIterator.getIteratorUniqueName();
		}
		return null;
	}

	public boolean isFilterApplied() {
		return false;
	}

	public boolean isSortable() {
		return false;
	}

	protected int findTotalRows(boolean force) {
		return -1;
	}
	
    @Override
    public Class<?> getColumnClass(int i) {
    	Class<?> ret = null;
    	if(rowIterator!=null){
    		ret = rowIterator.getFieldClass(i);
    	}
    	// Falls back to Object when there is no iterator or it gives no class for the column.
    	if(ret==null){
    		ret = Object.class;
    	}
        return ret;
    }

	@Override
	public void closeModel() {
		super.closeModel();
		// Only a Closeable iterator is closed, and an IOException while closing is ignored.
		if(rowIterator instanceof Closeable){
	    	try {
				((Closeable)rowIterator).close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public boolean isCellEditorEditable(int rowIndex, int columnIndex) {
		return false;
	}

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
    }
    
	@Override
	public String getFilterClause() {
		// Any other iterator type has no filter support: the getter returns null and the setter
		// does nothing.
		if(rowIterator instanceof AbstractOnsdIterator){
			return ((AbstractOnsdIterator)rowIterator).getFilterClause();
		}
		return null;
	}

	public void setFilterClause(String filter) {
		if(rowIterator instanceof AbstractOnsdIterator){
			((AbstractOnsdIterator)rowIterator).setFilterClause(filter);
		}
	}
}
