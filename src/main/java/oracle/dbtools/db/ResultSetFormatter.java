package oracle.dbtools.db;

/**
 * The limits of query output written as text (script output): at most so many rows of a result
 * set, and so many lines in all.
 */
public class ResultSetFormatter
{
  private static volatile int s_maxRows = 5000;
  private static volatile int s_maxLines = 10010;

  protected ResultSetFormatter()
  {
  }

  public static void setMaxRows(int maxRows)
  {
    s_maxRows = maxRows;
  }

  public static int getMaxRows()
  {
    return s_maxRows;
  }

  public static void setMaxLines(int maxLines)
  {
    s_maxLines = maxLines;
  }

  public static int getMaxLines()
  {
    return s_maxLines;
  }
}
