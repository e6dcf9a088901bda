// Stand-in for the maker's charting library (not used here): the data a chart shows: group labels, series labels and a value per series and group.
package oracle.dss.dataView;

import java.util.List;

public class LocalXMLDataSource
{
  private final List<Object> groups;
  private final List<Object> series;
  private final Object[][] values;

  public LocalXMLDataSource(List<Object> groups, List<Object> series, Object[][] values)
  {
    this.groups = groups;
    this.series = series;
    this.values = values;
  }

  /** edge 0: the group labels, edge 1: the series labels; layer is "label". */
  public Object getSliceLabel(int edge, int index, String layer)
  {
    List<Object> labels = edge == 0 ? groups : series;
    return labels.get(index);
  }

  /** The value of series row in group column; layer is "dataValue". */
  public Object getValue(int row, int column, String layer)
  {
    return values[row][column];
  }

  public int getGroupCount()
  {
    return groups.size();
  }

  public int getSeriesCount()
  {
    return series.size();
  }
}
