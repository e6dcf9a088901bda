// Stand-in for the IDE host (not rebuilt here): the debugger, reduced to the theme question its colours depend on.
package oracle.jdevimpl.runner.debug;

import java.awt.Color;

import javax.swing.UIManager;

public final class JDebugger
{
  private JDebugger()
  {
  }

  /** True when the look and feel paints dark panels (light text on a dark background). */
  public static boolean isUsingHighContrastTheme()
  {
    Color bg = UIManager.getColor("Panel.background");
    return bg != null && (bg.getRed() + bg.getGreen() + bg.getBlue()) < 3 * 96;
  }
}
