// Stand-in for the IDE host API (not rebuilt here): a navigation point changed its description.
package oracle.ide.navigation;

import java.util.EventObject;

public class NavigationPointEvent extends EventObject
{
  public NavigationPointEvent(NavigationPoint source)
  {
    super(source);
  }
}
