// Stand-in for the IDE host API (not rebuilt here): the log window's pages; the Messages page among them.
package oracle.ide.log;

import java.util.ArrayList;
import java.util.List;

public class LogManager
{
  private static final LogManager s_instance = new LogManager();

  private final List<AbstractLogPage> _pages = new ArrayList<AbstractLogPage>();
  private final LogWindow _window = new LogWindow();
  private MessagePage _msgPage;
  private boolean _visible;

  public static LogManager getLogManager()
  {
    return s_instance;
  }

  /** The page general messages go to. */
  public static LogPage getIdeLogWindow()
  {
    return s_instance.getMsgPage();
  }

  public LogWindow getLogWindow()
  {
    return _window;
  }

  public synchronized LogPage getMsgPage()
  {
    if (_msgPage == null)
    {
      _msgPage = new MessagePage();
      _pages.add(_msgPage);
    }
    return _msgPage;
  }

  public synchronized void addPage(AbstractLogPage page)
  {
    if (!_pages.contains(page))
    {
      _pages.add(page);
    }
  }

  public synchronized boolean isLogVisible()
  {
    return _visible;
  }

  /** Shows the Messages page. */
  public void showLog()
  {
    ((MessagePage) getMsgPage()).show();
    synchronized (this)
    {
      _visible = true;
    }
  }
}
