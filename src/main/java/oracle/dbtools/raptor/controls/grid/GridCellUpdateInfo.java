package oracle.dbtools.raptor.controls.grid;

/**
 * What an updater did with one edited cell: whether it wrote the change itself, whether that
 * change waits for a commit, and the failure, if any.
 */
public class GridCellUpdateInfo
{
  private final boolean m_handled;
  private final boolean m_needsCommit;
  private final Exception m_exception;

  public GridCellUpdateInfo(boolean handled, boolean needsCommit, Exception exception)
  {
    m_handled = handled;
    m_needsCommit = needsCommit;
    m_exception = exception;
  }

  public boolean isUpdateHandeled()
  {
    return m_handled;
  }

  public boolean needsCommit()
  {
    return m_needsCommit;
  }

  public Exception getUpdateException()
  {
    return m_exception;
  }
}
