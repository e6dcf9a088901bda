// Stand-in for the IDE host API (not rebuilt here): a compiled source, the IDE node, with properties for the log.
package oracle.jdeveloper.compiler;

import java.util.HashMap;
import java.util.Map;

import oracle.ide.model.Node;
import oracle.ojc.interfaces.Storage;

public class IdeStorage implements Storage
{
  private final Node _node;
  private final Map<String, Object> _props = new HashMap<>();

  public IdeStorage(Node node)
  {
    _node = node;
  }

  public Node getNode()
  {
    return _node;
  }

  public Object getProperty(String key)
  {
    return _props.get(key);
  }

  public void setProperty(String key, Object value)
  {
    _props.put(key, value);
  }
}
