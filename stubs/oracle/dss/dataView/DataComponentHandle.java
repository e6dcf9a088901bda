// Stand-in for the maker's charting library (not used here): a data item of a chart: its series (data row) and group (data column).
package oracle.dss.dataView;

public class DataComponentHandle extends ComponentHandle
{
  private final int series;
  private final int group;

  public DataComponentHandle(int series, int group)
  {
    this.series = series;
    this.group = group;
  }

  /** The data row, which is the series. */
  public int getRow()
  {
    return series;
  }

  /** The data column, which is the group. */
  public int getColumn()
  {
    return group;
  }

  public int getSeries()
  {
    return series;
  }

  public int getGroup()
  {
    return group;
  }
}
