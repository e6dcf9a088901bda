// Stand-in for the IDE host API (not rebuilt here): colors of the look.
package oracle.javatools.ui;

import java.awt.Color;

public final class Colors
{
  public static final Color HINT_TEXT = new Color(0x707070);

  private Colors()
  {
  }
}
