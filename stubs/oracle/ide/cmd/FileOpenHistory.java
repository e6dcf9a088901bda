// Stand-in for the IDE host API (not rebuilt here): the most recently opened files, newest first.
package oracle.ide.cmd;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FileOpenHistory
{
  private static final int MAX = 10;
  private static final FileOpenHistory s_instance = new FileOpenHistory();

  private final List<URL> _urls = new ArrayList<URL>();

  public static FileOpenHistory getInstance()
  {
    return s_instance;
  }

  public synchronized void updateFileHistory(URL url)
  {
    _urls.remove(url);
    _urls.add(0, url);
    while (_urls.size() > MAX)
    {
      _urls.remove(MAX);
    }
  }

  public synchronized List<URL> getFileHistory()
  {
    return new ArrayList<URL>(_urls);
  }
}
