// Stand-in for the IDE host API (not rebuilt here): a kind of hover (errors, documentation, ...), one instance per name.
package oracle.ide.hover;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HoverFlavor
{
  private static final Map<String, HoverFlavor> FLAVORS = new ConcurrentHashMap<String, HoverFlavor>();

  private final String _name;

  private HoverFlavor(String name)
  {
    _name = name;
  }

  public static HoverFlavor getFlavor(String name)
  {
    return FLAVORS.computeIfAbsent(name, HoverFlavor::new);
  }

  public String getName()
  {
    return _name;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
