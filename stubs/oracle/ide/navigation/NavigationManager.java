// Stand-in for the IDE host API (not rebuilt here): goes to navigation points and keeps the ones visited.
package oracle.ide.navigation;

import java.util.ArrayList;
import java.util.List;

public class NavigationManager
{
  private static final NavigationManager INSTANCE = new NavigationManager();

  private final List<NavigationPoint> _history = new ArrayList<NavigationPoint>();

  protected NavigationManager()
  {
  }

  public static NavigationManager getNavigationManager()
  {
    return INSTANCE;
  }

  public void navigateTo(NavigationPoint point) throws Exception
  {
    point.navigate();
    _history.add(point);
  }

  public List<NavigationPoint> getHistory()
  {
    return new ArrayList<NavigationPoint>(_history);
  }
}
