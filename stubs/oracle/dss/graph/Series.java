// Stand-in for the maker's charting library (not used here): the per-series look of a chart (colour, line, marker, axis).
package oracle.dss.graph;

import java.awt.Color;

import oracle.dss.util.SeriesOutOfRangeException;

public class Series
{
  private static final Color[] PALETTE = {
    new Color(0x33, 0x66, 0x99), new Color(0xCC, 0x33, 0x33), new Color(0x66, 0x99, 0x33), new Color(0xFF, 0x99, 0x00),
    new Color(0x66, 0x33, 0x99), new Color(0x00, 0x99, 0x99), new Color(0x99, 0x66, 0x33), new Color(0xCC, 0x66, 0x99)
  };

  private final Graph graph;
  private final java.util.List<int[]> ints = new java.util.ArrayList<>();
  private final java.util.List<Color> colors = new java.util.ArrayList<>();

  Series(Graph graph)
  {
    this.graph = graph;
  }

  /** Per series: fitline type, line width, marker shape, marker type, on y2 (0/1). */
  private int[] props(int series) throws SeriesOutOfRangeException
  {
    int count = graph.getSeriesObjectCount();
    if (series < 0 || series >= count)
    {
      throw new SeriesOutOfRangeException(series, count);
    }
    while (ints.size() <= series)
    {
      colors.add(PALETTE[ints.size() % PALETTE.length]);
      ints.add(new int[] { 0, 2, -1, 2, 0 });
    }
    return ints.get(series);
  }

  public Color getColor(int series) throws SeriesOutOfRangeException
  {
    props(series);
    return colors.get(series);
  }

  public void setColor(Color color, int series) throws SeriesOutOfRangeException
  {
    props(series);
    colors.set(series, color);
  }

  public int getFitlineType(int series) throws SeriesOutOfRangeException
  {
    return props(series)[0];
  }

  public void setFitlineType(int type, int series) throws SeriesOutOfRangeException
  {
    props(series)[0] = type;
  }

  public int getLineWidth(int series) throws SeriesOutOfRangeException
  {
    return props(series)[1];
  }

  public void setLineWidth(int width, int series) throws SeriesOutOfRangeException
  {
    props(series)[1] = width;
  }

  public int getMarkerShape(int series) throws SeriesOutOfRangeException
  {
    return props(series)[2];
  }

  public void setMarkerShape(int shape, int series) throws SeriesOutOfRangeException
  {
    props(series)[2] = shape;
  }

  public int getMarkerType(int series) throws SeriesOutOfRangeException
  {
    return props(series)[3];
  }

  public void setMarkerType(int type, int series) throws SeriesOutOfRangeException
  {
    props(series)[3] = type;
  }

  public boolean isAssignedToY2(int series) throws SeriesOutOfRangeException
  {
    return props(series)[4] != 0;
  }

  public void setAssignedToY2(Boolean y2, int series) throws SeriesOutOfRangeException
  {
    props(series)[4] = Boolean.TRUE.equals(y2) ? 1 : 0;
  }

  /** The colour a series is drawn in: its own, or the palette's past the series objects. */
  Color drawColor(int series)
  {
    try
    {
      return getColor(series);
    }
    catch (SeriesOutOfRangeException e)
    {
      return PALETTE[series % PALETTE.length];
    }
  }
}
