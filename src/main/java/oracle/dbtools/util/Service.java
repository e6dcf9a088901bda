package oracle.dbtools.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small shared helpers: reading text files and class resources, packing two offsets into one
 * number, line maps, identifier quoting and file-name cleaning.
 */
public final class Service
{
  private static final Pattern SIMPLE_IDENTIFIER = Pattern.compile("[A-Z][A-Z0-9_$#]*");

  private Service()
  {
  }

  /**
   * Reads a text file (UTF-8); a missing file throws FileNotFoundException.
   */
  public static String readFile(String path) throws IOException
  {
    try (InputStream in = new FileInputStream(path))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Reads a text resource beside the class (or from the classpath root when the name starts
   * with "/").
   */
  public static String readFile(Class<?> clazz, String name) throws IOException
  {
    InputStream in = clazz.getResourceAsStream(name);
    if (in == null)
    {
      throw new FileNotFoundException(name);
    }
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0)
      {
        out.write(buf, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * Copies a text file, re-encoding it; a null encoding means the platform default.
   */
  public static void copy(String fromPath, String fromEncoding, String toPath, String toEncoding)
  {
    Charset in = fromEncoding != null ? Charset.forName(fromEncoding) : Charset.defaultCharset();
    Charset out = toEncoding != null ? Charset.forName(toEncoding) : Charset.defaultCharset();
    try (Reader r = new InputStreamReader(new FileInputStream(fromPath), in);
        Writer w = new OutputStreamWriter(new java.io.FileOutputStream(toPath), out))
    {
      char[] buf = new char[8192];
      int n;
      while ((n = r.read(buf)) > 0)
      {
        w.write(buf, 0, n);
      }
    }
    catch (IOException e)
    {
      Logger.warn(Service.class, "Cannot copy " + fromPath + " to " + toPath, e);
    }
  }

  /* Two offsets packed in an int: 16 bits each. */

  public static int pair(int x, int y)
  {
    return (x << 16) | (y & 0xFFFF);
  }

  public static int X(int pair)
  {
    return pair >> 16;
  }

  public static int Y(int pair)
  {
    return pair & 0xFFFF;
  }

  /* Two ints packed in a long: 32 bits each. */

  public static long lPair(int x, int y)
  {
    return ((long) x << 32) | (y & 0xFFFFFFFFL);
  }

  public static int lX(long pair)
  {
    return (int) (pair >> 32);
  }

  public static int lY(long pair)
  {
    return (int) pair;
  }

  /**
   * The whole search-result catalog ("pos,type,objectType,name\uffffkeyword") when it starts with a
   * position part, or null when it holds none (an ordinary catalog name, or null).
   */
  public static String from2chars(String catalog)
  {
    if (catalog == null)
    {
      return null;
    }
    int comma = catalog.indexOf(',');
    if (comma <= 0)
    {
      return null;
    }
    for (int i = 0; i < comma; i++)
    {
      char c = catalog.charAt(i);
      if (!(Character.isDigit(c) || (i == 0 && c == '-')))
      {
        return null;
      }
    }
    return catalog;
  }

  /**
   * @return the offsets at which each line of the text begins
   */
  public static int[] lineMap(String text)
  {
    List<Integer> starts = new ArrayList<Integer>();
    starts.add(0);
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == '\n')
      {
        starts.add(i + 1);
      }
    }
    int[] ret = new int[starts.size()];
    for (int i = 0; i < ret.length; i++)
    {
      ret[i] = starts.get(i);
    }
    return ret;
  }

  /**
   * @return the 0-based line holding the character offset
   */
  public static int charPos2LineNo0(int[] lineMap, int pos)
  {
    int lo = 0;
    int hi = lineMap.length - 1;
    while (lo < hi)
    {
      int mid = (lo + hi + 1) >>> 1;
      if (lineMap[mid] <= pos)
      {
        lo = mid;
      }
      else
      {
        hi = mid - 1;
      }
    }
    return lo;
  }

  /**
   * @return the offset at which the 0-based line begins
   */
  public static int lineNo2CharPos0(int[] lineMap, int line)
  {
    return lineMap[line];
  }

  /**
   * Pads the text with spaces on the right to the given length.
   */
  public static String padln(String text, int length)
  {
    StringBuilder sb = new StringBuilder(text == null ? "" : text);
    while (sb.length() < length)
    {
      sb.append(' ');
    }
    return sb.toString();
  }

  /**
   * The text on its own line, indented by depth copies of the indent.
   */
  public static String identln(int depth, String text, String indent)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < depth; i++)
    {
      sb.append(indent);
    }
    return sb.append(text).append('\n').toString();
  }

  /**
   * Quotes an identifier unless it is a plain upper-case name (or already quoted).
   */
  public static String addDoubleQuote(String name)
  {
    if (name == null || name.length() == 0)
    {
      return name;
    }
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
    {
      return name;
    }
    if (SIMPLE_IDENTIFIER.matcher(name).matches())
    {
      return name;
    }
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /**
   * The name as the database stores it: a quoted identifier loses its quotes and keeps its case,
   * any other is upper-cased.
   */
  public static String handleMixedCase(String name)
  {
    if (name == null)
    {
      return null;
    }
    String s = name.trim();
    if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
    {
      return s.substring(1, s.length() - 1);
    }
    return s.toUpperCase();
  }

  /**
   * Replaces the characters that file systems refuse in names.
   */
  public static String cleanScriptFileName(String name)
  {
    if (name == null)
    {
      return null;
    }
    return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
  }

  /**
   * Replaces each non-ASCII character by its code, so that the name is plain ASCII.
   */
  public static String convertNonAsciiFileName(String name)
  {
    if (name == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (char c : cleanScriptFileName(name).toCharArray())
    {
      if (c < 128)
      {
        sb.append(c);
      }
      else
      {
        sb.append('_').append(Integer.toHexString(c));
      }
    }
    return sb.toString();
  }
}
