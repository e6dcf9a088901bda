// Stand-in for the IDE host (not rebuilt here): the registry of debug connectors by factory number.
package oracle.jdevimpl.debugger.support;

import java.util.HashMap;
import java.util.Map;

public final class DebugFactory
{
  public static final int FACTORY_JPDA_Listen = 1;

  private static final Map<Integer, Class<? extends DebugConnector>> s_connectors = new HashMap<>();

  private DebugFactory()
  {
  }

  public static synchronized void registerDebugConnector(int factory, Class<? extends DebugConnector> cls, String version)
  {
    s_connectors.put(factory, cls);
  }

  /** A new connector of the registered class; null when none is registered under factory. */
  public static synchronized DebugConnector newInstance(int factory)
  {
    Class<? extends DebugConnector> cls = s_connectors.get(factory);
    if (cls == null)
    {
      return null;
    }
    try
    {
      return cls.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
