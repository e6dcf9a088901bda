// Stand-in for the maker's charting library (not used here): thrown for a series index past the chart's series objects.
package oracle.dss.util;

public class SeriesOutOfRangeException extends Exception
{
  public SeriesOutOfRangeException(int series, int count)
  {
    super("Series " + series + " is out of range 0.." + (count - 1));
  }
}
