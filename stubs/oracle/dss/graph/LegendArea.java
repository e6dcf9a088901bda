// Stand-in for the maker's charting library (not used here): the legend of a chart: where it stands and its colours.
package oracle.dss.graph;

public class LegendArea extends Graph.PlotArea
{
  public static final int LP_TOP = 0;
  public static final int LP_BOTTOM = 1;
  public static final int LP_RIGHT = 2;
  public static final int LP_LEFT = 3;
  /** Automatic placement: 1 lets the chart choose (below the plot), 0 uses the position. */
  private int automaticPlacement = 1;
  private int position = LP_BOTTOM;

  public int getAutomaticPlacement()
  {
    return automaticPlacement;
  }

  public void setAutomaticPlacement(int automaticPlacement)
  {
    this.automaticPlacement = automaticPlacement;
  }

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
}
