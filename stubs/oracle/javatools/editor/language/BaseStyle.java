// Stand-in for the IDE host API (not rebuilt here): a named text style: color and font style.
package oracle.javatools.editor.language;

import java.awt.Color;

public class BaseStyle
{
  private final String _name;
  private final String _displayName;
  private final Color _foreground;
  private final int _fontStyle;

  public BaseStyle(String name, String displayName, Color foreground, int fontStyle)
  {
    _name = name;
    _displayName = displayName;
    _foreground = foreground;
    _fontStyle = fontStyle;
  }

  public String getName()
  {
    return _name;
  }

  public String getDisplayName()
  {
    return _displayName;
  }

  public Color getForeground()
  {
    return _foreground;
  }

  /** Font.PLAIN, Font.BOLD, Font.ITALIC or both. */
  public int getFontStyle()
  {
    return _fontStyle;
  }
}
