package oracle.dbtools.util;

/**
 * Finds the SQL statement around a position of a script: statements end with ";" (outside
 * literals and comments), with a line holding only "/", or at a blank line.
 */
public final class SqlLocator
{
  private SqlLocator()
  {
  }

  /**
   * @return the start and end offsets of the statement, packed with {@link Service#lPair}
   */
  public static long locate(int caret, String text)
  {
    int n = text.length();
    int start = 0;
    int i = 0;
    while (i < n)
    {
      char c = text.charAt(i);
      int end = -1;
      int next = i + 1;
      if (c == '\'' || c == '"')
      {
        int close = text.indexOf(c, i + 1);
        next = close < 0 ? n : close + 1;
      }
      else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-')
      {
        int eol = text.indexOf('\n', i);
        next = eol < 0 ? n : eol;
      }
      else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*')
      {
        int close = text.indexOf("*/", i + 2);
        next = close < 0 ? n : close + 2;
      }
      else if (c == ';')
      {
        end = i + 1;
      }
      else if (c == '\n')
      {
        int eol = text.indexOf('\n', i + 1);
        String line = text.substring(i + 1, eol < 0 ? n : eol).trim();
        if (line.length() == 0)
        {
          end = i;
        }
        else if (line.equals("/"))
        {
          end = i;
          next = eol < 0 ? n : eol;
        }
      }
      if (end >= 0)
      {
        if (caret <= end || caret < next)
        {
          return trimmed(text, start, end);
        }
        start = next;
      }
      i = next;
    }
    return trimmed(text, start, n);
  }

  private static long trimmed(String text, int start, int end)
  {
    int s = start;
    int e = end;
    while (s < e && Character.isWhitespace(text.charAt(s)))
    {
      s++;
    }
    while (e > s && Character.isWhitespace(text.charAt(e - 1)))
    {
      e--;
    }
    return Service.lPair(s, e);
  }
}
