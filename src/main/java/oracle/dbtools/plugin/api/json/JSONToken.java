package oracle.dbtools.plugin.api.json;

/**
 * One token of a JSON text: a structure mark, a property name or a value.
 */
public final class JSONToken
{
  public enum Type
  {
    START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, PROPERTY_NAME, STRING_VALUE, NUMERIC_VALUE, BOOLEAN_VALUE, NULL_VALUE
  }

  private final Type m_type;
  private final Object m_value;

  JSONToken(Type type, Object value)
  {
    m_type = type;
    m_value = value;
  }

  public Type type()
  {
    return m_type;
  }

  /** The name of a PROPERTY_NAME token. */
  public String propertyName()
  {
    return m_type == Type.PROPERTY_NAME ? (String) m_value : null;
  }

  /** The text of a STRING_VALUE token. */
  public String stringValue()
  {
    return m_type == Type.STRING_VALUE ? (String) m_value : null;
  }

  /** The number of a NUMERIC_VALUE token. */
  public Number numberValue()
  {
    return m_type == Type.NUMERIC_VALUE ? (Number) m_value : null;
  }

  /** The value of a BOOLEAN_VALUE token. */
  public boolean booleanValue()
  {
    return m_type == Type.BOOLEAN_VALUE && ((Boolean) m_value).booleanValue();
  }

  @Override
  public String toString()
  {
    return m_value != null ? m_type + "(" + m_value + ")" : m_type.toString();
  }
}
