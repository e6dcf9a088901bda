// Stand-in for the IDE host API (not rebuilt here): accepts folders and files with one of the given extensions.
package oracle.ide.net;

import java.net.URL;

public class DefaultURLFilter implements URLFilter
{
  private final String _description;
  private final String[] _extensions;

  public DefaultURLFilter(String description, String extension)
  {
    this(description, new String[] { extension });
  }

  public DefaultURLFilter(String description, String[] extensions)
  {
    _description = description;
    _extensions = extensions;
  }

  public boolean accept(URL url)
  {
    if (url == null)
    {
      return false;
    }
    if (URLFileSystem.isDirectoryPath(url))
    {
      return true;
    }
    String name = URLFileSystem.getFileName(url);
    for (String ext : _extensions)
    {
      if (name.endsWith(ext.startsWith(".") ? ext : "." + ext))
      {
        return true;
      }
    }
    return false;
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
