// Stand-in for the IDE host API (not rebuilt here): the accelerator definition files, each read once.
package oracle.ide.keyboard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyStrokeContextRegistry
{
  private final Map<String, KeyStrokeContext> _contexts = new ConcurrentHashMap<String, KeyStrokeContext>();

  public void addAcceleratorDefinitionFile(ClassLoader loader, String resource)
  {
    _contexts.computeIfAbsent(resource, r -> new KeyStrokeContext(r, loader));
  }

  /** The context of the definition file (read through this program's class loader when not added yet). */
  public KeyStrokeContext getContext(String resource)
  {
    return _contexts.computeIfAbsent(resource, r -> new KeyStrokeContext(r, KeyStrokeContextRegistry.class.getClassLoader()));
  }
}
