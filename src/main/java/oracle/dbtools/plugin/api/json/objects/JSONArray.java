package oracle.dbtools.plugin.api.json.objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array; its elements are strings, numbers, booleans, null or nested nodes.
 */
public final class JSONArray extends JSONNode implements Iterable<Object>
{
  private final List<Object> m_values = new ArrayList<Object>();

  void add(Object value)
  {
    m_values.add(value);
  }

  @Override
  public Iterator<Object> iterator()
  {
    return m_values.iterator();
  }
}
