// Stand-in for the IDE host API (not rebuilt here): the log window, showing one page at a time.
package oracle.ide.log;

public class LogWindow
{
  private LogPage _selected;

  LogWindow()
  {
  }

  public void selectPage(LogPage page)
  {
    _selected = page;
  }

  /** Brings the selected page (the Messages page when none) to the front. */
  public void activate()
  {
    LogPage page = _selected != null ? _selected : LogManager.getLogManager().getMsgPage();
    if (page instanceof AbstractLogPage)
    {
      ((AbstractLogPage) page).show();
    }
  }
}
