// Stand-in for the IDE host API (not rebuilt here): a log page: a view of the log window with a title and icon.
package oracle.ide.log;

import java.awt.Component;

import javax.swing.Icon;

import oracle.ide.layout.ViewId;
import oracle.ide.view.View;

public abstract class AbstractLogPage extends View implements LogPage
{
  private final String _title;
  private final Icon _icon;

  protected AbstractLogPage(String id, String title, Icon icon, boolean closeable)
  {
    super(id);
    _title = title;
    _icon = icon;
  }

  protected AbstractLogPage(ViewId viewId, Icon icon, boolean closeable)
  {
    this(viewId.getId(), viewId.getName(), icon, closeable);
  }

  @Override
  public abstract Component getGUI();

  @Override
  public String getTabName()
  {
    return _title;
  }

  @Override
  public Icon getTabIcon()
  {
    return _icon;
  }

  public void log(String message)
  {
    logMsg(message);
  }

  public void log(Object message)
  {
    logMsg(message);
  }

  public void log(Object message, boolean append)
  {
    logMsg(message);
  }

  /** Shows one message; pages that show none ignore it. */
  public void logMsg(Object message)
  {
  }

  public void clearAll()
  {
  }

  /** Brings the page to the front of the log window. */
  public void activate()
  {
    show();
  }
}
