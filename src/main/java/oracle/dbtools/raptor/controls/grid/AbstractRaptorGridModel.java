package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;

/**
 * The model of a grid whose rows are fetched in batches: the rows loaded so far, whether all are
 * loaded, the columns, and the background tasks that fetch more rows (run through the task
 * wrapper given to open, or on the calling thread without one). Showing the last loaded row
 * fetches the next batch.
 */
public abstract class AbstractRaptorGridModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(AbstractRaptorGridModel.class.getName());

  /**
   * The row numbers shown beside the grid.
   */
  public static class RowHeaderTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;
    private final AbstractRaptorGridModel m_model;

    public RowHeaderTableModel(AbstractRaptorGridModel model)
    {
      m_model = model;
    }

    public int getRowCount()
    {
      return m_model.getRowCount();
    }

    public int getColumnCount()
    {
      return 1;
    }

    /**
     * @return the 1-based row number
     */
    public Object getValueAt(int row, int column)
    {
      return Integer.valueOf(row + 1);
    }
  }

  /** The task settings given to open. */
  protected RaptorGridTaskWrapper _taskWrapper;
  /** Names (upper case) of the columns to highlight. */
  protected final List<String> _highlightCols = new ArrayList<String>();
  protected RowHeaderTableModel _rowHeaderModel;

  private List<RaptorGridRowModel> _modelList;
  private volatile boolean _allRowsFetched;
  private volatile boolean _taskRunning;
  private volatile boolean _backgroundFetch;
  /** The last fetch started in the background. */
  private RaptorTask<List<RaptorGridRowModel>> _fetchTask;
  /** Counts the opens, so that rows a fetch queued before the model was opened again are dropped. */
  private volatile int _opened;
  private int _announcedByFetch;
  private int _fetchSize = 50;
  private boolean _verticalDisplay;
  private boolean _structureKnown;
  private String _filterClause;
  private final List<IStatusMessageConsumer> _consumers = new CopyOnWriteArrayList<IStatusMessageConsumer>();

  public abstract List<? extends GridColumn> getGridColumns();

  public abstract String getConnectionName();

  /**
   * @return a name that identifies the grid's content, under which its settings are kept
   */
  public abstract String getModelUniqueName();

  /**
   * @return the task that fetches the next rows into the model list
   */
  protected abstract RaptorTask<List<RaptorGridRowModel>> createFetchTask(String taskName, boolean needsConnection,
                                                                          IRaptorTaskRunMode runMode, int numRowsToFetch);

  /**
   * @return the number of rows of the whole result (with the filters when asked), -1 when unknown
   */
  protected abstract int findTotalRows(boolean filterApplied);

  /**
   * @return the number of rows of the grid's query with its filters (Count Rows)
   */
  public int countRows()
  {
    return findTotalRows(true);
  }

  // --- rows ---

  protected List<RaptorGridRowModel> getModelList()
  {
    return _modelList;
  }

  protected void setModelList(List<RaptorGridRowModel> list)
  {
    _modelList = list;
  }

  protected void clearModelList()
  {
    if (_modelList != null)
    {
      _modelList.clear();
    }
  }

  public int getLoadedRowCount()
  {
    return _modelList != null ? _modelList.size() : 0;
  }

  public RaptorGridRowModel getRowModel(int row)
  {
    return _modelList != null && row >= 0 && row < _modelList.size() ? _modelList.get(row) : null;
  }

  /**
   * Adds a fetched row of cells, of the record at the index, after the rows loaded so far (a pivoted
   * record gives a row for each of its columns).
   */
  protected void addRow(List<? extends RaptorGridCell> cells, int index)
  {
    addRowImpl(Integer.MAX_VALUE, new RaptorGridRowModel(cells, index));
  }

  protected void addRowImpl(final int index, final RaptorGridRowModel row)
  {
    if (_backgroundFetch && !SwingUtilities.isEventDispatchThread())
    {
      // rows of a background fetch are added on the event thread and announced as they come,
      // unless the model was opened again (refreshed) since
      final int opened = _opened;
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if (opened != _opened)
          {
            return;
          }
          addRowImpl(index, row);
          int at = Math.max(0, Math.min(index, getLoadedRowCount() - 1));
          _announcedByFetch++;
          fireTableRowsInserted(at, at);
          getRowHeaderModel().fireTableRowsInserted(at, at);
        }
      });
      return;
    }
    if (_modelList == null)
    {
      _modelList = new ArrayList<RaptorGridRowModel>();
    }
    _modelList.add(Math.max(0, Math.min(index, _modelList.size())), row);
  }

  public boolean allRowsFetched()
  {
    return _allRowsFetched;
  }

  public void setAllRowsFetched(boolean all)
  {
    _allRowsFetched = all;
  }

  public int getFetchSize()
  {
    return _fetchSize;
  }

  public void setFetchSize(int fetchSize)
  {
    _fetchSize = fetchSize > 0 ? fetchSize : 50;
  }

  public boolean isVerticalDisplay()
  {
    return _verticalDisplay;
  }

  public void setVerticalDisplay(boolean vertical)
  {
    _verticalDisplay = vertical;
  }

  // --- TableModel ---

  public int getRowCount()
  {
    return getLoadedRowCount();
  }

  public int getColumnCount()
  {
    List<? extends GridColumn> columns = getGridColumns();
    return columns != null ? columns.size() : 0;
  }

  @Override
  public String getColumnName(int column)
  {
    List<? extends GridColumn> columns = getGridColumns();
    return columns != null && column >= 0 && column < columns.size() ? columns.get(column).getAlias() : super.getColumnName(column);
  }

  /**
   * @return the cell value; asking for the last loaded row fetches the next batch
   */
  public Object getValueAt(int row, int column)
  {
    RaptorGridRowModel rowModel = getRowModel(row);
    if (row >= getLoadedRowCount() - 1 && !_allRowsFetched && !_taskRunning && _modelList != null)
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          fetchMore();
        }
      });
    }
    if (rowModel == null || column < 0 || column >= rowModel.getRow().size())
    {
      return null;
    }
    RaptorGridCell cell = rowModel.getRow().get(column);
    return cell != null ? cell.getCellData() : null;
  }

  /**
   * @return the text shown for the cell, at most width characters
   */
  public String getDisplayValueAt(int row, int column, int width)
  {
    RaptorGridRowModel rowModel = getRowModel(row);
    if (rowModel == null || column < 0 || column >= rowModel.getRow().size() || rowModel.getRow().get(column) == null)
    {
      return "";
    }
    return rowModel.getRow().get(column).getDisplayValue(width);
  }

  /**
   * @return whether the cell editor may change the value (cells can always be opened to view)
   */
  public boolean isCellEditorEditable(int row, int column)
  {
    return false;
  }

  public RowHeaderTableModel getRowHeaderModel()
  {
    if (_rowHeaderModel == null)
    {
      _rowHeaderModel = new RowHeaderTableModel(this);
    }
    return _rowHeaderModel;
  }

  /**
   * @return whether the row (a model index) was added in the grid and not saved yet
   */
  public boolean isNewRow(int row)
  {
    RaptorGridRowModel rowModel = getRowModel(row);
    return rowModel != null && rowModel.isNew();
  }

  /**
   * @return whether the row (a model index) is marked for deletion
   */
  public boolean isDeletedRow(int row)
  {
    RaptorGridRowModel rowModel = getRowModel(row);
    return rowModel != null && rowModel.isDeleted();
  }

  /**
   * @return whether a cell of the row (a model index) was changed and not saved yet
   */
  public boolean isUpdatedRow(int row)
  {
    RaptorGridRowModel rowModel = getRowModel(row);
    return rowModel != null && rowModel.isUpdated();
  }

  // --- filters and sort ---

  /**
   * @return the WHERE condition the user entered, or null
   */
  public String getFilterClause()
  {
    return _filterClause;
  }

  /**
   * Sets the WHERE condition (without the keyword) the next fetch applies; null or blank for none.
   */
  public void setFilterClause(String filter)
  {
    _filterClause = filter == null || filter.trim().length() == 0 ? null : filter.trim();
  }

  public boolean isFilterApplied()
  {
    String clause = getFilterClause();
    return clause != null && clause.trim().length() > 0;
  }

  /**
   * @return whether any column can be sorted
   */
  public boolean isSortable()
  {
    List<? extends GridColumn> columns = getGridColumns();
    if (columns != null)
    {
      for (GridColumn column : columns)
      {
        if (column.isSortable())
        {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isColumnSortable(int column)
  {
    List<? extends GridColumn> columns = getGridColumns();
    return columns != null && column >= 0 && column < columns.size() && columns.get(column).isSortable();
  }

  /**
   * @return whether two columns have the same name (ignoring case)
   */
  public boolean hasDuplicateColumnNames()
  {
    Set<String> names = new HashSet<String>();
    List<? extends GridColumn> columns = getGridColumns();
    if (columns != null)
    {
      for (GridColumn column : columns)
      {
        if (column.getOriginal() != null && !names.add(column.getOriginal().toUpperCase()))
        {
          return true;
        }
      }
    }
    return false;
  }

  // --- fetching ---

  public boolean isTaskRunning()
  {
    return _taskRunning;
  }

  public boolean isBusy()
  {
    return _taskRunning;
  }

  /**
   * Starts the model: the first batch of rows is fetched, in the background when a task wrapper
   * is given.
   */
  public void open(RaptorGridTaskWrapper wrapper) throws ExecutionException
  {
    _taskWrapper = wrapper;
    _opened++;
    if (_modelList == null)
    {
      _modelList = new ArrayList<RaptorGridRowModel>();
    }
    _allRowsFetched = false;
    _structureKnown = false;
    fetch(getFetchSize());
  }

  /**
   * Fetches the next batch, if there are more rows and no fetch is running.
   */
  public void fetchMore()
  {
    if (_allRowsFetched || _taskRunning || _modelList == null)
    {
      return;
    }
    try
    {
      fetch(getFetchSize());
    }
    catch (ExecutionException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  public void fetchAllRows(boolean inBackground)
  {
    if (_modelList == null)
    {
      _modelList = new ArrayList<RaptorGridRowModel>();
    }
    try
    {
      if (inBackground)
      {
        fetch(Integer.MAX_VALUE);
      }
      else
      {
        while (!_allRowsFetched)
        {
          int before = getLoadedRowCount();
          runFetchTask(createFetchTask(taskName(), true, IRaptorTaskRunMode.NO_GUI, getFetchSize()), false);
          if (getLoadedRowCount() == before && !_allRowsFetched)
          {
            break;
          }
        }
      }
    }
    catch (ExecutionException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }

  private String taskName()
  {
    return _taskWrapper != null ? _taskWrapper.getTaskName() : getModelUniqueName();
  }

  private void fetch(int rows) throws ExecutionException
  {
    IRaptorTaskRunMode mode = _taskWrapper != null ? _taskWrapper.getTaskRunMode() : IRaptorTaskRunMode.NO_GUI;
    RaptorTask<List<RaptorGridRowModel>> task = createFetchTask(taskName(), true, mode, rows);
    runFetchTask(task, _taskWrapper != null);
  }

  private void runFetchTask(RaptorTask<List<RaptorGridRowModel>> task, boolean background) throws ExecutionException
  {
    final int before = getLoadedRowCount();
    if (!background)
    {
      _taskRunning = true;
      try
      {
        task.call();
      }
      catch (ExecutionException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new ExecutionException(e);
      }
      finally
      {
        _taskRunning = false;
      }
      fireRowsFetched(before);
      return;
    }
    final Runnable onSuccess = _taskWrapper.getOnSuccess();
    final Runnable onFailure = _taskWrapper.getOnFailure();
    final int opened = _opened;
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      @Override
      public void taskFinished(RaptorTaskEvent event)
      {
        done(onSuccess);
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        done(onFailure);
      }

      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        done(null);
      }

      private void done(final Runnable then)
      {
        _taskRunning = false;
        _backgroundFetch = false;
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            if (opened != _opened)
            {
              // a fetch that a refresh replaced: the new fetch tells the table
              return;
            }
            int announced = _announcedByFetch;
            _announcedByFetch = 0;
            fireRowsFetched(before + announced);
            if (then != null)
            {
              then.run();
            }
          }
        });
      }
    });
    for (IRaptorTaskListener listener : _taskWrapper.getRaptorTaskListeners())
    {
      task.getDescriptor().addListener(listener);
    }
    _backgroundFetch = true;
    _taskRunning = true;
    _fetchTask = task;
    RaptorTaskManager.getInstance().addTask(task);
  }

  /**
   * Tells the table about the rows fetched since before (and the columns, the first time).
   */
  private void fireRowsFetched(int before)
  {
    if (!_structureKnown)
    {
      _structureKnown = true;
      fireTableStructureChanged();
      getRowHeaderModel().fireTableDataChanged();
      return;
    }
    int after = getLoadedRowCount();
    if (after > before)
    {
      fireTableRowsInserted(before, after - 1);
      getRowHeaderModel().fireTableRowsInserted(before, after - 1);
    }
    else if (after < before)
    {
      fireTableDataChanged();
      getRowHeaderModel().fireTableDataChanged();
    }
  }

  /**
   * Runs a task of the model (e.g. a save, made with the wrapper's settings) in the background;
   * the model counts as busy until it ends.
   */
  protected void submitTask(RaptorGridTaskWrapper wrapper, RaptorTask<?> task)
  {
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      @Override
      public void taskFinished(RaptorTaskEvent event)
      {
        _taskRunning = false;
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        _taskRunning = false;
      }

      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        _taskRunning = false;
      }
    });
    _taskRunning = true;
    RaptorTaskManager.getInstance().addTask(task);
  }

  /**
   * Fetches the rows again from the start (e.g. after the filters or the sort changed); a fetch
   * still running in the background is cancelled.
   */
  public void refresh() throws ExecutionException
  {
    RaptorTaskManager.getInstance().cancelTask(_fetchTask);
    RaptorGridTaskWrapper wrapper = _taskWrapper;
    _taskWrapper = null;
    try
    {
      closeModel();
    }
    finally
    {
      _taskWrapper = wrapper;
    }
    open(wrapper);
  }

  /**
   * Drops the loaded rows.
   */
  public void closeModel()
  {
    clearModelList();
    _allRowsFetched = false;
    if (SwingUtilities.isEventDispatchThread())
    {
      fireTableDataChanged();
    }
  }

  // --- status messages ---

  public void registerConsumer(IStatusMessageConsumer consumer)
  {
    if (consumer != null && !_consumers.contains(consumer))
    {
      _consumers.add(consumer);
    }
  }

  public void unRegisterConsumer(IStatusMessageConsumer consumer)
  {
    _consumers.remove(consumer);
  }

  /**
   * Hands a message (e.g. a failure while reading the columns) to the registered consumers.
   */
  protected void publishStatusMessage(String message, SQLException e)
  {
    for (IStatusMessageConsumer consumer : _consumers)
    {
      consumer.consume(message, e);
    }
  }
}
