// Stand-in for the IDE host API (not rebuilt here): the colors of the overview mark categories.
package oracle.javatools.editor;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.javatools.editor.highlight.HighlightStyle;

public final class FileOverviewMargin
{
  private static final Map<String, Color> s_colors = new ConcurrentHashMap<String, Color>();

  private FileOverviewMargin()
  {
  }

  public static void setMarkColor(String category, HighlightStyle style)
  {
    Color c = style == null ? null : style.getColor();
    if (c != null)
    {
      s_colors.put(category, c);
    }
  }

  public static Color getMarkColor(String category)
  {
    return s_colors.get(category);
  }
}
