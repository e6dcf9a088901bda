package oracle.dbtools.raptor.controls.validators;

import java.util.HashMap;
import java.util.Map;

/**
 * The named strings a validator checks: "value", and the prompt's "datatype" and "typeAttrib".
 */
public class ValidatableObject
{
  private final Map<String, String> m_values = new HashMap<String, String>();

  public void putValue(String name, String value)
  {
    m_values.put(name, value);
  }

  public String getValue(String name)
  {
    return m_values.get(name);
  }
}
