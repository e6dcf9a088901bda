// Stand-in for the IDE host API (not rebuilt here): font helpers.
package oracle.javatools.ui;

import java.awt.Font;

public final class Fonts
{
  private Fonts()
  {
  }

  /** base in the given style (Font.BOLD, Font.ITALIC...) and size. */
  public static Font deriveFont(Font base, int style, float size)
  {
    return base.deriveFont(style, size);
  }
}
