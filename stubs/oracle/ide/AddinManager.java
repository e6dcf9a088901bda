// Stand-in for the IDE host API (not rebuilt here): the add-ins the launcher created, by class.
package oracle.ide;

import java.util.LinkedHashMap;
import java.util.Map;

public class AddinManager
{
  private static final AddinManager s_instance = new AddinManager();

  private final Map<Class<?>, Addin> _addins = new LinkedHashMap<Class<?>, Addin>();

  public static AddinManager getAddinManager()
  {
    return s_instance;
  }

  /** The launcher registers each add-in it created. */
  public synchronized void register(Addin addin)
  {
    _addins.put(addin.getClass(), addin);
  }

  /** The started add-in of that class; one is created and initialized when none was started. */
  public Addin getAddin(Class<?> type)
  {
    Addin addin;
    synchronized (this)
    {
      addin = _addins.get(type);
    }
    if (addin == null && Addin.class.isAssignableFrom(type))
    {
      try
      {
        addin = (Addin) type.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException("cannot create add-in " + type.getName(), e);
      }
      register(addin);
      addin.initialize();
    }
    return addin;
  }
}
