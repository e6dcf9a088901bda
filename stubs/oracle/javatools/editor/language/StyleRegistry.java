// Stand-in for the IDE host API (not rebuilt here): the text styles by name, with the built-in base styles.
package oracle.javatools.editor.language;

import java.awt.Color;
import java.awt.Font;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StyleRegistry
{
  private final Map<String, BaseStyle> _styles = new ConcurrentHashMap<String, BaseStyle>();

  public StyleRegistry()
  {
    base("plain-style", Color.BLACK, Font.PLAIN);
    base("base-comment-style", new Color(0x808080), Font.ITALIC);
    base("base-string-style", new Color(0x0000C0), Font.PLAIN);
    base("base-keyword-style", new Color(0x000080), Font.BOLD);
    base("base-identifier-style", Color.BLACK, Font.PLAIN);
    base("base-number-style", new Color(0x008000), Font.PLAIN);
    base("base-brace-style", Color.BLACK, Font.PLAIN);
    base("base-operator-style", Color.BLACK, Font.PLAIN);
    base("base-attribute-name-style", new Color(0x800080), Font.PLAIN);
    base("base-attribute-removal-style", new Color(0x008080), Font.ITALIC);
  }

  private void base(String name, Color color, int fontStyle)
  {
    _styles.put(name, new BaseStyle(name, name, color, fontStyle));
  }

  public BaseStyle lookupStyle(String name)
  {
    return name == null ? null : _styles.get(name);
  }

  /** A new style that starts as a copy of the base style named baseName. */
  public BaseStyle createStyle(String name, String displayName, String baseName)
  {
    return createStyle(name, displayName, baseName, null);
  }

  public BaseStyle createStyle(String name, String displayName, String baseName, Color color)
  {
    BaseStyle base = lookupStyle(baseName);
    BaseStyle style = new BaseStyle(name, displayName,
                                    color != null ? color : base != null ? base.getForeground() : Color.BLACK,
                                    base != null ? base.getFontStyle() : Font.PLAIN);
    _styles.put(name, style);
    return style;
  }
}
