// Stand-in for the IDE host API (not rebuilt here): the highlight styles by name.
package oracle.javatools.editor.highlight;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HighlightRegistry
{
  private final Map<String, HighlightStyle> _styles = new ConcurrentHashMap<String, HighlightStyle>();

  public HighlightStyle lookupStyle(String name)
  {
    return _styles.get(name);
  }

  public void registerStyle(HighlightStyle style)
  {
    _styles.put(style.getName(), style);
  }

  public HighlightStyle createStyle(String name, String displayName, boolean visible, int priority,
                                    Color underline, Color background)
  {
    HighlightStyle style = new HighlightStyle(name, displayName, priority, background, underline);
    registerStyle(style);
    return style;
  }
}
