// Stand-in for the IDE host API (not rebuilt here): keywords and their token codes.
package oracle.javatools.parser.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class KeywordTable
{
  private final Map<String, Integer> _codes;
  private boolean _caseSensitive = true;

  public KeywordTable(int size)
  {
    _codes = new HashMap<String, Integer>(size * 2);
  }

  public void setCaseSensitivity(boolean caseSensitive)
  {
    _caseSensitive = caseSensitive;
  }

  public void addKeyword(String word, int code)
  {
    _codes.put(_caseSensitive ? word : word.toLowerCase(Locale.ROOT), code);
  }

  /** The word's code, or -1 when it is no keyword. */
  public int lookup(String word)
  {
    Integer code = _codes.get(_caseSensitive ? word : word.toLowerCase(Locale.ROOT));
    return code == null ? -1 : code;
  }
}
