// Stand-in for the IDE host API (not rebuilt here): where a manifest element is being read.
package javax.ide.extension;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ElementContext
{
  private final Map<String, Object> _scopeData = new HashMap<>();
  private final ClassLoader _classLoader;

  public ElementContext(ClassLoader classLoader)
  {
    _classLoader = classLoader;
  }

  public Map<String, Object> getScopeData()
  {
    return _scopeData;
  }

  public Logger getLogger()
  {
    return Logger.getLogger(ElementContext.class.getName());
  }

  ClassLoader getClassLoader()
  {
    return _classLoader;
  }
}
