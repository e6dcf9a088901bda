// Stand-in for the IDE host API (not rebuilt here): constants and helpers of navigator windows.
package oracle.ide.navigator;

import oracle.ide.controller.ContextMenu;

public final class NavigatorConstants
{
  private NavigatorConstants()
  {
  }

  /** Takes the IDE's generic New item off a navigator menu; this host puts none there. */
  public static void removeNewMenuItem(ContextMenu menu)
  {
  }
}
