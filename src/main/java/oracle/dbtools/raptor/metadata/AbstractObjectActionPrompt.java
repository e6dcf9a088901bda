package oracle.dbtools.raptor.metadata;

/**
 * One prompt of an object action: its label, kind, default and value, and how the value is
 * checked (required, validator, data type).
 */
public abstract class AbstractObjectActionPrompt
{
  private String m_prompt;
  private String m_value;
  private String m_default;
  private String m_type;
  private boolean m_required;
  private boolean m_readOnly;
  private String m_validator;
  private String m_reload;
  private String m_dataType;
  private String m_typeAttribute;

  /**
   * @return the label shown beside the prompt
   */
  public String getPrompt()
  {
    return m_prompt;
  }

  public void setPrompt(String prompt)
  {
    m_prompt = prompt;
  }

  public String getValue()
  {
    return m_value;
  }

  public void setValue(String value)
  {
    m_value = value;
  }

  /**
   * @return the default: a literal after "static:", else a query that gives it
   */
  public String getDefault()
  {
    return m_default;
  }

  public void setDefault(String dflt)
  {
    m_default = dflt;
  }

  /**
   * @return the kind of prompt (e.g. "confirm", "check"); null for a text field
   */
  public String getType()
  {
    return m_type;
  }

  public void setType(String type)
  {
    m_type = type;
  }

  public boolean isRequired()
  {
    return m_required;
  }

  /**
   * @param required "true" (any case) when a value must be given
   */
  public void setRequired(String required)
  {
    m_required = Boolean.parseBoolean(required);
  }

  public boolean isReadOnly()
  {
    return m_readOnly;
  }

  public void setReadOnly(boolean readOnly)
  {
    m_readOnly = readOnly;
  }

  /**
   * @return the name of the validator the value must pass, or null
   */
  public String getValidator()
  {
    return m_validator;
  }

  public void setValidator(String validator)
  {
    m_validator = validator;
  }

  /**
   * @return the indexes of the prompts whose change reloads this prompt's values, or null
   */
  public String getReload()
  {
    return m_reload;
  }

  public void setReload(String reload)
  {
    m_reload = reload;
  }

  public boolean isReloadable()
  {
    return m_reload != null && m_reload.trim().length() > 0;
  }

  public String getDataType()
  {
    return m_dataType;
  }

  public void setDataType(String dataType)
  {
    m_dataType = dataType;
  }

  public String getTypeAttribute()
  {
    return m_typeAttribute;
  }

  public void setTypeAttribute(String typeAttribute)
  {
    m_typeAttribute = typeAttribute;
  }
}
