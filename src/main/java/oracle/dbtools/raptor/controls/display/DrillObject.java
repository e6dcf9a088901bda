package oracle.dbtools.raptor.controls.display;

import java.net.URL;

/**
 * Where a row of a report drills to: the navigator URL of the object the row names, and the text
 * of the row's link column.
 */
public class DrillObject
{
  private final URL _url;
  private final String _row;

  public DrillObject(URL url, String row)
  {
    _url = url;
    _row = row;
  }

  public URL getUrl()
  {
    return _url;
  }

  public String getRow()
  {
    return _row;
  }

  @Override
  public String toString()
  {
    return _row != null ? _row : String.valueOf(_url);
  }
}
