// Stand-in for the IDE host API (not rebuilt here): goes to navigation points; knows which point class serves which editor class.
package oracle.ide.navigation;

public class NavigationManager
{
  private static final NavigationManager INSTANCE = new NavigationManager();

  private final java.util.Map<Class<?>, Class<?>> _pointTypes = new java.util.HashMap<Class<?>, Class<?>>();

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
  }

  /** Records which navigation point class stands for places in editors of the class. */
  public synchronized void registerEditorNavigationPoint(Class<? extends NavigationPoint> pointClass, Class<?> editorClass)
  {
    _pointTypes.put(editorClass, pointClass);
  }
}
