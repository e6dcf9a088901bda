package oracle.dbtools.raptor.ui.wizard.summary;

/**
 * One line of a wizard's summary: a setting's name and the value chosen for it.
 */
public class SummaryItem
{
  private final String m_name;
  private final String m_value;

  public SummaryItem(String name, String value)
  {
    m_name = name;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getValue()
  {
    return m_value;
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
