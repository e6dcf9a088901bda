// Stand-in for the IDE host API (not rebuilt here): keeps the registered starter factories.
package oracle.ide.runner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Runner
{
  private static final Runner INSTANCE = new Runner();

  private final Map<Class<?>, AbstractStarterFactory> _factories = new LinkedHashMap<Class<?>, AbstractStarterFactory>();

  private Runner()
  {
  }

  public static Runner getRunner()
  {
    return INSTANCE;
  }

  public synchronized void registerStarterFactory(Class<?> type, AbstractStarterFactory factory)
  {
    _factories.put(type, factory);
  }

  public synchronized List<AbstractStarterFactory> getStarterFactories()
  {
    return new ArrayList<AbstractStarterFactory>(_factories.values());
  }
}
