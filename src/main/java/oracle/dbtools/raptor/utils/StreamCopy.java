package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads whole streams.
 */
public final class StreamCopy
{
  private StreamCopy()
  {
  }

  /**
   * @return all the text of the reader (which is closed)
   */
  public static String string(Reader reader) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    try (Reader r = reader)
    {
      char[] buf = new char[8192];
      int n;
      while ((n = r.read(buf)) > 0)
      {
        sb.append(buf, 0, n);
      }
    }
    return sb.toString();
  }
}
