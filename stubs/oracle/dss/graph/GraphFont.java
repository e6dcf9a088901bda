// Stand-in for the maker's charting library (not used here): the font of a chart text.
package oracle.dss.graph;

import java.awt.Color;
import java.awt.Font;

public class GraphFont
{
  /** Style bits. */
  public static final int ITALIC = 1;
  public static final int BOLD = 2;
  public static final int UNDERLINE = 4;

  private String typeface = "Dialog";
  private int size = 12;
  private int style;
  private Color color = Color.BLACK;

  public String getGraphFontTypeface()
  {
    return typeface;
  }

  public void setGraphFontTypeface(String typeface)
  {
    this.typeface = typeface;
  }

  public int getGraphFontSize()
  {
    return size;
  }

  public void setGraphFontSize(Integer size)
  {
    this.size = size == null ? 12 : size;
  }

  public int getGraphFontStyle()
  {
    return style;
  }

  public void setGraphFontStyle(int style)
  {
    this.style = style;
  }

  public Color getGraphFontColor()
  {
    return color;
  }

  public void setGraphFontColor(Color color)
  {
    this.color = color;
  }

  /** The AWT font to draw with (underline is not drawn). */
  public Font toFont()
  {
    return new Font(typeface, ((style & BOLD) != 0 ? Font.BOLD : 0) | ((style & ITALIC) != 0 ? Font.ITALIC : 0), size);
  }
}
