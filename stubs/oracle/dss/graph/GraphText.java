// Stand-in for the maker's charting library (not used here): a text of a chart (title, labels, legend text) with its font and alignment.
package oracle.dss.graph;

import javax.swing.SwingConstants;

public class GraphText
{
  private boolean visible = true;
  private int horizontalAlignment = SwingConstants.CENTER;
  private final GraphFont graphFont = new GraphFont();

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  /** A SwingConstants alignment: LEFT, CENTER or RIGHT. */
  public int getHorizontalAlignment()
  {
    return horizontalAlignment;
  }

  public void setHorizontalAlignment(int horizontalAlignment)
  {
    this.horizontalAlignment = horizontalAlignment;
  }

  public GraphFont getGraphFont()
  {
    return graphFont;
  }
}
