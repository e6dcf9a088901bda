// Stand-in for the IDE host API (not rebuilt here): showing a dockable window.
package oracle.ide.docking;

public final class DockUtil
{
  private DockUtil()
  {
  }

  public static void showDockableWindow(Dockable dockable)
  {
    if (dockable != null)
      DockStation.getDockStation().setDockableVisible(dockable, true);
  }
}
