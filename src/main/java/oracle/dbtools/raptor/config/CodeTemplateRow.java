package oracle.dbtools.raptor.config;

/**
 * One code template: the id typed in the editor and the text it expands to.
 */
public class CodeTemplateRow
{
  private final String m_id;
  private final String m_template;

  public CodeTemplateRow(String id, String template)
  {
    m_id = id;
    m_template = template;
  }

  public String getId()
  {
    return m_id;
  }

  public String getTemplate()
  {
    return m_template;
  }
}
