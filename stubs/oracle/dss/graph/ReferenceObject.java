// Stand-in for the maker's charting library (not used here): a reference line on a chart axis.
package oracle.dss.graph;

import java.awt.Color;

public class ReferenceObject
{
  private int association;
  private Color color = Color.RED;
  private double lineValue;
  private int lineWidth = 1;
  private String text = "";
  private boolean displayedInLegend;

  /** The axis the line belongs to, e.g. 41 for the x axis, 46 for the y1 axis. */
  public int getAssociation()
  {
    return association;
  }

  public void setAssociation(int association)
  {
    this.association = association;
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    this.color = color;
  }

  public Number getLineValue()
  {
    return lineValue;
  }

  public void setLineValue(Double lineValue)
  {
    this.lineValue = lineValue == null ? 0 : lineValue;
  }

  public int getLineWidth()
  {
    return lineWidth;
  }

  public void setLineWidth(int lineWidth)
  {
    this.lineWidth = lineWidth;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text;
  }

  public boolean isDisplayedInLegend()
  {
    return displayedInLegend;
  }

  public void setDisplayedInLegend(Boolean displayedInLegend)
  {
    this.displayedInLegend = Boolean.TRUE.equals(displayedInLegend);
  }
}
