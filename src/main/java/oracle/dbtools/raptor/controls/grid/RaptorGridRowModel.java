package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a grid: its cells and its state in an editing session (new, deleted, updated, in
 * error with a message).
 */
public class RaptorGridRowModel
{
  private final List<RaptorGridCell> m_row;
  private final int m_id;
  private boolean m_new;
  private boolean m_deleted;
  private boolean m_error;
  private String m_errorMessage;

  public RaptorGridRowModel()
  {
    this(new ArrayList<RaptorGridCell>(), -1);
  }

  public RaptorGridRowModel(List<? extends RaptorGridCell> row)
  {
    this(row, -1);
  }

  /**
   * @param id the number of the row in its result
   */
  public RaptorGridRowModel(List<? extends RaptorGridCell> row, int id)
  {
    m_row = row != null ? new ArrayList<RaptorGridCell>(row) : new ArrayList<RaptorGridCell>();
    m_id = id;
  }

  public List<RaptorGridCell> getRow()
  {
    return m_row;
  }

  public int getId()
  {
    return m_id;
  }

  /**
   * @return the position of the row in the result it was fetched from (its first row is 0), or -1
   *         for a row added in the grid
   */
  public int getRowIndex()
  {
    return m_id;
  }

  public boolean isNew()
  {
    return m_new;
  }

  public void setNew()
  {
    m_new = true;
  }

  public boolean isDeleted()
  {
    return m_deleted;
  }

  public void setDeleted(boolean deleted)
  {
    m_deleted = deleted;
  }

  /**
   * @return whether a cell was changed (a new row counts as new, not updated)
   */
  public boolean isUpdated()
  {
    if (m_new)
    {
      return false;
    }
    for (RaptorGridCell cell : m_row)
    {
      if (cell != null && cell.isUpdated())
      {
        return true;
      }
    }
    return false;
  }

  public boolean getError()
  {
    return m_error;
  }

  public void setError(boolean error)
  {
    m_error = error;
    if (!error)
    {
      m_errorMessage = null;
    }
  }

  /**
   * @param message the error to show for the row; null clears the error
   */
  public void setError(String message)
  {
    m_errorMessage = message;
    m_error = message != null;
  }

  public String getErrorMessage()
  {
    return m_errorMessage;
  }
}
