// Stand-in for the IDE host API (not rebuilt here): accepts folders and files whose name matches a * / ? pattern.
package oracle.ide.net;

import java.net.URL;
import java.util.regex.Pattern;

public class WildcardURLFilter implements URLFilter
{
  private final Pattern _pattern;
  private final String _description;

  public WildcardURLFilter(String wildcard, boolean caseSensitive, String description)
  {
    StringBuilder re = new StringBuilder();
    for (char c : wildcard.toCharArray())
    {
      re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    _pattern = Pattern.compile(re.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    _description = description;
  }

  public boolean accept(URL url)
  {
    return url != null && (URLFileSystem.isDirectoryPath(url) || _pattern.matcher(URLFileSystem.getFileName(url)).matches());
  }

  public String getDescription()
  {
    return _description;
  }

  @Override
  public String toString()
  {
    return _description;
  }
}
