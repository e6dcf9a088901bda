package oracle.dbtools.raptor.controls.grid;

/**
 * An update handler that also handles each cell as it is edited.
 */
public interface IRaptorGridCellUpdated
{
  /**
   * @return how the change was handled, or null when the grid keeps it until the rows are saved
   */
  GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel row, int rowIdx, int columnIdx, Object value);
}
