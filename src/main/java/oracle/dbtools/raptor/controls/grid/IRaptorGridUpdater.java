package oracle.dbtools.raptor.controls.grid;

import oracle.dbtools.raptor.controls.display.EditableGridInfo;

/**
 * Writes the changes made in an editable grid back to the database: the rows inserted, deleted
 * and updated, and optionally each cell as it is edited.
 */
public interface IRaptorGridUpdater extends IRaptorGridInsert, IRaptorGridDelete, IRaptorGridUpdate
{
  /**
   * Called when one cell is edited.
   *
   * @return how the change was handled, or null when the grid keeps it until the rows are saved
   */
  GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel row, int rowIdx, int columnIdx, Object value);

  void setGridInfo(EditableGridInfo info);
}
