package oracle.dbtools.raptor.controls.grid;

/**
 * The model of a grid whose rows come from an iterator rather than a query result: the rows are
 * read on as the grid needs them and their total is not known in advance.
 */
public abstract class IteratorTableModel extends AbstractRaptorGridModel
{
  private static final long serialVersionUID = 1L;

  /**
   * @return -1: the total is not known until every row is read
   */
  @Override
  protected int findTotalRows(boolean filterApplied)
  {
    return allRowsFetched() ? getLoadedRowCount() : -1;
  }
}
