// Stand-in for the IDE host API (not rebuilt here): offers the strings that start with the typed text.
package oracle.javatools.ui.completion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class StringCompletionProvider
{
  private final List<String> _values;

  public StringCompletionProvider(Collection<String> values)
  {
    _values = new ArrayList<String>(values);
  }

  public List<String> getCompletions(String prefix)
  {
    List<String> result = new ArrayList<String>();
    String p = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
    for (String v : _values)
    {
      if (v != null && v.toLowerCase(Locale.ROOT).startsWith(p))
      {
        result.add(v);
      }
    }
    return result;
  }
}
