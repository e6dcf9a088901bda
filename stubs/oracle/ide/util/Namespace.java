// Stand-in for the IDE host API (not rebuilt here): named values handed between the steps of a dialog or wizard;
// find also looks in the enclosing namespace.
package oracle.ide.util;

import java.util.HashMap;
import java.util.Map;

public class Namespace
{
  private final Map<String, Object> _values = new HashMap<String, Object>();
  private final Namespace _parent;

  public Namespace()
  {
    this(null);
  }

  public Namespace(Namespace parent)
  {
    _parent = parent;
  }

  public synchronized Object get(String name)
  {
    return _values.get(name);
  }

  public synchronized void put(String name, Object value)
  {
    _values.put(name, value);
  }

  public Object find(String name)
  {
    Object v = get(name);
    return v != null || _parent == null ? v : _parent.find(name);
  }
}
