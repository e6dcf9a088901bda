package oracle.dbtools.raptor.oviewer.base;

/**
 * One entry offered for DB Doc generation: an object type (e.g. PACKAGE or PACKAGE BODY) and the
 * label shown for it.
 */
public class ConnectionExportNames
{
  private final String m_type;
  private final String m_label;

  public ConnectionExportNames(String type, String label)
  {
    m_type = type;
    m_label = label;
  }

  public String getType()
  {
    return m_type;
  }

  public String getLabel()
  {
    return m_label;
  }

  @Override
  public String toString()
  {
    return m_label;
  }
}
