package oracle.dbtools.raptor.controls.grid;

/**
 * How a grid column is sorted: its rank among the sorted columns, the direction, and where nulls
 * go. The enum texts are the SQL of an ORDER BY clause ("ASC", "NULLS FIRST").
 */
public class GridColumnSortParameter
{
  public enum SortDir
  {
    ASCENDING("ASC"), DESCENDING("DESC");

    private final String m_sql;

    SortDir(String sql)
    {
      m_sql = sql;
    }

    @Override
    public String toString()
    {
      return m_sql;
    }
  }

  public enum NullsOption
  {
    NONE(""), FIRST("NULLS FIRST"), LAST("NULLS LAST");

    private final String m_sql;

    NullsOption(String sql)
    {
      m_sql = sql;
    }

    @Override
    public String toString()
    {
      return m_sql;
    }
  }

  private int m_sortOrder;
  private SortDir m_sortDir;
  private NullsOption m_nullsOption;

  public GridColumnSortParameter(int sortOrder, SortDir sortDir, NullsOption nullsOption)
  {
    m_sortOrder = sortOrder;
    m_sortDir = sortDir;
    m_nullsOption = nullsOption != null ? nullsOption : NullsOption.NONE;
  }

  /**
   * @return the rank among the sorted columns, 1 for the first
   */
  public int getSortOrder()
  {
    return m_sortOrder;
  }

  public void setSortOrder(int sortOrder)
  {
    m_sortOrder = sortOrder;
  }

  public SortDir getSortDir()
  {
    return m_sortDir;
  }

  public void setSortDir(SortDir sortDir)
  {
    m_sortDir = sortDir;
  }

  public NullsOption getNullsOption()
  {
    return m_nullsOption;
  }

  public void setNullsOption(NullsOption nullsOption)
  {
    m_nullsOption = nullsOption;
  }
}
