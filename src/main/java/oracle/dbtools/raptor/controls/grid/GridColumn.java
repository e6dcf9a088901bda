package oracle.dbtools.raptor.controls.grid;

/**
 * A column of a grid model: its name in the query (original), the name shown (alias, made unique
 * among the columns), whether it is hidden (skipped), sortable or editable, and how it is sorted
 * and highlighted. Columns order by their sort rank.
 */
public class GridColumn implements Comparable<GridColumn>
{
  private final String m_original;
  private String m_alias;
  private boolean m_skipped;
  private boolean m_sortable = true;
  private boolean m_editable;
  private Object m_metaData;
  private GridColumnSortParameter m_sortParameter;
  private GridColumnHighlightParameter m_highlightParameter;

  public GridColumn(String name, boolean skipped)
  {
    m_original = name;
    m_alias = name;
    m_skipped = skipped;
  }

  public String getOriginal()
  {
    return m_original;
  }

  public String getAlias()
  {
    return m_alias;
  }

  public void setAlias(String alias)
  {
    m_alias = alias;
  }

  public boolean isSkiped()
  {
    return m_skipped;
  }

  public void setSkipped(boolean skipped)
  {
    m_skipped = skipped;
  }

  public boolean isSortable()
  {
    return m_sortable;
  }

  public void setSortable(boolean sortable)
  {
    m_sortable = sortable;
  }

  public boolean isEditable()
  {
    return m_editable;
  }

  public void setEditable(boolean editable)
  {
    m_editable = editable;
  }

  /**
   * @return what the data source tells about the column (e.g. a field definition), or null
   */
  public Object getMetaData()
  {
    return m_metaData;
  }

  public void setMetaData(Object metaData)
  {
    m_metaData = metaData;
  }

  /**
   * @return how the column is sorted, or null when it is not
   */
  public GridColumnSortParameter getSortParameter()
  {
    return m_sortParameter;
  }

  public void setSortParameter(GridColumnSortParameter sortParameter)
  {
    m_sortParameter = sortParameter;
  }

  public GridColumnHighlightParameter getHighlightParameter()
  {
    return m_highlightParameter;
  }

  public void setHighlightParameter(GridColumnHighlightParameter highlightParameter)
  {
    m_highlightParameter = highlightParameter;
  }

  public int compareTo(GridColumn other)
  {
    int a = m_sortParameter != null ? m_sortParameter.getSortOrder() : Integer.MAX_VALUE;
    int b = other.m_sortParameter != null ? other.m_sortParameter.getSortOrder() : Integer.MAX_VALUE;
    return Integer.compare(a, b);
  }

  @Override
  public String toString()
  {
    return m_alias;
  }
}
