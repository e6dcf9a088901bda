// Stand-in for the maker's globalization library (not used here): maps Java character set names to the database's.
package oracle.gss.util;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NLSLocale
{
  private static final NLSLocale INSTANCE = new NLSLocale();

  /** Database character set name to Java charset name; the first one for a Java charset wins. */
  private final Map<String, String> charsets = new LinkedHashMap<>();

  private NLSLocale()
  {
    String[][] pairs = {
      { "UTF8", "UTF-8" }, { "AL32UTF8", "UTF-8" }, { "AL16UTF16", "UTF-16" }, { "US7ASCII", "US-ASCII" },
      { "WE8ISO8859P1", "ISO-8859-1" }, { "WE8ISO8859P15", "ISO-8859-15" }, { "EE8ISO8859P2", "ISO-8859-2" },
      { "CL8ISO8859P5", "ISO-8859-5" }, { "WE8MSWIN1252", "windows-1252" }, { "EE8MSWIN1250", "windows-1250" },
      { "CL8MSWIN1251", "windows-1251" }, { "EL8MSWIN1253", "windows-1253" }, { "TR8MSWIN1254", "windows-1254" },
      { "JA16SJIS", "Shift_JIS" }, { "JA16EUC", "EUC-JP" }, { "ZHS16GBK", "GBK" }, { "ZHT16BIG5", "Big5" },
      { "KO16KSC5601", "EUC-KR" }, { "WE8PC850", "IBM850" }, { "US8PC437", "IBM437" }
    };
    for (String[] pair : pairs)
    {
      charsets.put(pair[0], pair[1]);
    }
  }

  public static NLSLocale getInstance()
  {
    return INSTANCE;
  }

  /** The database character set names. */
  public Enumeration<String> enumNLSCharsets()
  {
    return Collections.enumeration(charsets.keySet());
  }

  /** The database character set for a Java encoding name (e.g. "UTF-8" gives UTF8), or null. */
  public String getNLSCharset(String javaEncoding)
  {
    if (javaEncoding == null)
    {
      return null;
    }
    String name;
    try
    {
      name = Charset.forName(javaEncoding).name();
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
    for (Map.Entry<String, String> e : charsets.entrySet())
    {
      if (Charset.forName(e.getValue()).name().equals(name))
      {
        return e.getKey();
      }
    }
    return null;
  }
}
