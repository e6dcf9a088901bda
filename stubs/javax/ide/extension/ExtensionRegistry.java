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

  // Kept by the class, so a host subclass that later stands as the registry sees the same hooks.
  private static final Map<ElementName, ExtensionHook> s_hooks = new HashMap<>();
  private static Function<ElementName, ExtensionHook> s_emptyHooks;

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
  public void registerHook(ElementName name, ExtensionHook hook)
  {
    synchronized (s_hooks)
    {
      s_hooks.put(name, hook);
    }
  }

  /** The launcher says how a hook that nothing declared is made (an empty hook of its kind). */
  public void setEmptyHookFactory(Function<ElementName, ExtensionHook> factory)
  {
    synchronized (s_hooks)
    {
      s_emptyHooks = factory;
    }
  }

  /** The hook registered under name; an empty one (from the launcher's factory) when none was. */
  public ExtensionHook getHook(ElementName name)
  {
    synchronized (s_hooks)
    {
      ExtensionHook hook = s_hooks.get(name);
      if (hook == null && s_emptyHooks != null)
      {
        hook = s_emptyHooks.apply(name);
        s_hooks.put(name, hook);
      }
      return hook;
    }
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
