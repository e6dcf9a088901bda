package oracle.dbtools.raptor.config;

/**
 * One row of a two-column preferences table: a type (e.g. a file extension or a MIME type) and
 * the name or location bound to it.
 */
public class ExtColumn
{
  private final String m_type;
  private final String m_name;

  public ExtColumn(String type, String name)
  {
    m_type = type;
    m_name = name;
  }

  public String getType()
  {
    return m_type;
  }

  public String getName()
  {
    return m_name;
  }
}
