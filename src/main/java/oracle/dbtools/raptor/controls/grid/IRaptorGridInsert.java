package oracle.dbtools.raptor.controls.grid;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.javatools.db.DBException;

/**
 * Saves the rows inserted in an editable grid.
 */
public interface IRaptorGridInsert
{
  /**
   * @param keys the names of the columns that identify a row
   * @return the number of rows inserted
   */
  int insertRows(String connName, List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> keys)
    throws SQLException, DBException, ExecutionException;

  void setGridInfo(EditableGridInfo info);
}
