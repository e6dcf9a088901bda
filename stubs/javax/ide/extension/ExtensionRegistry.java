// Stand-in for the IDE host API (not rebuilt here): the registry of manifest hooks, filled by the launcher.
package javax.ide.extension;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class ExtensionRegistry
{
  private static ExtensionRegistry s_registry;

  private final Map<ElementName, ExtensionHook> _hooks = new HashMap<>();
  private Function<ElementName, ExtensionHook> _emptyHooks;

  protected ExtensionRegistry()
  {
  }

  public static synchronized ExtensionRegistry getExtensionRegistry()
  {
    if (s_registry == null)
    {
      s_registry = new ExtensionRegistry();
    }
    return s_registry;
  }

  /** Lets a host subclass stand as the registry. */
  protected static synchronized void setExtensionRegistry(ExtensionRegistry registry)
  {
    s_registry = registry;
  }

  /** The launcher registers each hook that the manifest declares. */
  public synchronized void registerHook(ElementName name, ExtensionHook hook)
  {
    _hooks.put(name, hook);
  }

  /** The launcher says how a hook that nothing declared is made (an empty hook of its kind). */
  public synchronized void setEmptyHookFactory(Function<ElementName, ExtensionHook> factory)
  {
    _emptyHooks = factory;
  }

  public synchronized ExtensionHook getHook(ElementName name)
  {
    ExtensionHook hook = _hooks.get(name);
    if (hook == null && _emptyHooks != null)
    {
      hook = _emptyHooks.apply(name);
      _hooks.put(name, hook);
    }
    return hook;
  }

  /** A folder of the extension's own under the user's settings folder, created on demand. */
  public URL getSystemDirectory(String extensionId)
  {
    String base = System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide");
    File dir = new File(new File(base, "system"), extensionId);
    dir.mkdirs();
    try
    {
      return dir.toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
