package oracle.dbtools.raptor.controls.grid;

/**
 * A filter on one column of a grid (its model index): the WHERE condition it adds, its
 * description and the text the user chose. _ALL_ and _NULL_ are the list entries "remove the
 * filter" and "null".
 */
public class RaptorGridFilter
{
  public static final Object _ALL_ = new Entry(RSTableMessages.getString("RaptorGridFilter.ALL"));
  public static final Object _NULL_ = new Entry("NULL");

  private static final class Entry
  {
    private final String m_text;

    Entry(String text)
    {
      m_text = text;
    }

    @Override
    public String toString()
    {
      return m_text;
    }
  }

  private final int m_columnModelIndex;
  private final String m_filterClause;
  private final String m_description;
  private final String m_filterText;
  private boolean m_enabled = true;

  public RaptorGridFilter(int columnModelIndex, String filterClause, String description, String filterText)
  {
    m_columnModelIndex = columnModelIndex;
    m_filterClause = filterClause;
    m_description = description;
    m_filterText = filterText;
  }

  public int getColumnModelIndex()
  {
    return m_columnModelIndex;
  }

  /**
   * @return the condition, e.g. "ENAME" = 'KING'
   */
  public String getFilterClause()
  {
    return m_filterClause;
  }

  public String getDescription()
  {
    return m_description;
  }

  public String getFilterText()
  {
    return m_filterText;
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public void setEnabled(boolean enabled)
  {
    m_enabled = enabled;
  }
}
