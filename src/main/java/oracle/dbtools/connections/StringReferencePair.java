/*
 * A ReferencePair holding its text unencrypted; getValue returns that String, possibly null.
 */
package oracle.dbtools.connections;

/**
 * A named plain text value.
 */
public class StringReferencePair extends ReferencePair
{
  private final String m_value;

  public StringReferencePair(String name, String value)
  {
    super(name);
    m_value = value;
  }

  @Override
  public Object getValue()
  {
    return m_value;
  }
}
