// Stand-in for the IDE host API (not rebuilt here): makes a button look like a bare icon.
package oracle.javatools.ui.plaf;

import javax.swing.AbstractButton;

public final class IconicButtonUI
{
  private IconicButtonUI()
  {
  }

  public static void install(AbstractButton button)
  {
    button.setBorderPainted(false);
    button.setContentAreaFilled(false);
    button.setFocusPainted(false);
    button.setRolloverEnabled(true);
  }
}
