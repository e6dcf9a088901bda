package oracle.dbtools.raptor.query;

/**
 * A named value of a query that a user may filter on: a bind or a column.
 */
public class QueryParameter
{
  private String m_name;
  private String m_type;
  private String m_prompt;
  private boolean m_filterable;
  private boolean m_defaultFilter;

  public QueryParameter()
  {
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  /**
   * @return the SQL type name of the value ("VARCHAR2", "NUMBER", "DATE", ...), or null
   */
  public String getType()
  {
    return m_type;
  }

  public void setType(String type)
  {
    m_type = type;
  }

  public String getPrompt()
  {
    return m_prompt;
  }

  public void setPrompt(String prompt)
  {
    m_prompt = prompt;
  }

  public boolean isFilterable()
  {
    return m_filterable;
  }

  public void setFilterable(boolean filterable)
  {
    m_filterable = filterable;
  }

  /**
   * @return true when the parameter is offered first in a new filter
   */
  public boolean isDefaultFilter()
  {
    return m_defaultFilter;
  }

  public void setDefaultFilter(boolean defaultFilter)
  {
    m_defaultFilter = defaultFilter;
  }
}
