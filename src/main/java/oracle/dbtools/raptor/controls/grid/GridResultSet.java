package oracle.dbtools.raptor.controls.grid;

/**
 * The rows a grid has loaded, read by row and column as a result would be.
 */
public class GridResultSet
{
  private final AbstractRaptorGridModel m_model;

  public GridResultSet(AbstractRaptorGridModel model)
  {
    m_model = model;
  }

  public int getRowCount()
  {
    return m_model.getLoadedRowCount();
  }

  public Object getObject(int row, int column)
  {
    return m_model.getValueAt(row, column);
  }
}
