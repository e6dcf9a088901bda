// Stand-in for the IDE host API (not rebuilt here): how a highlight paints: background, or an underline.
package oracle.javatools.editor.highlight;

import java.awt.Color;

public class HighlightStyle
{
  private final String _name;
  private final String _displayName;
  private final int _priority;
  private final Color _background;
  private final Color _underline;

  public HighlightStyle(String name, String displayName, int priority, Color background, Color underline)
  {
    _name = name;
    _displayName = displayName;
    _priority = priority;
    _background = background;
    _underline = underline;
  }

  public String getName()
  {
    return _name;
  }

  public String getDisplayName()
  {
    return _displayName;
  }

  public int getPriority()
  {
    return _priority;
  }

  public Color getBackgroundColor()
  {
    return _background;
  }

  public Color getUnderlineColor()
  {
    return _underline;
  }

  /** The color the style marks with: its background, else its underline. */
  public Color getColor()
  {
    return _background != null ? _background : _underline;
  }
}
