package oracle.dbtools.raptor.query;

/**
 * A bind variable of a query: its name (the ":NAME" of the SQL), type, the prompt and tool tip a
 * user sees, and its value.
 */
public class Bind extends QueryParameter
{
  private String m_value;
  private String m_tooltip;

  public Bind()
  {
  }

  public Bind(String name, String type, String prompt, String value, String tooltip)
  {
    setName(name);
    setType(type);
    setPrompt(prompt);
    m_value = value;
    m_tooltip = tooltip;
  }

  public String getValue()
  {
    return m_value;
  }

  public void setValue(String value)
  {
    m_value = value;
  }

  public String getTooltip()
  {
    return m_tooltip;
  }

  public void setTooltip(String tooltip)
  {
    m_tooltip = tooltip;
  }
}
