package oracle.dbtools.plugin.api.json.objects;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; its values are strings, numbers, booleans, null or nested nodes.
 */
public final class JSONObject extends JSONNode
{
  private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

  void put(String name, Object value)
  {
    m_values.put(name, value);
  }

  /** The property names in document order. */
  public Iterable<String> propertyNames()
  {
    return m_values.keySet();
  }

  public Object get(String name)
  {
    return m_values.get(name);
  }
}
