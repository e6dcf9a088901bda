// Stand-in for the IDE host API (not rebuilt here): shows the wait cursor over a component while work runs.
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Cursor;

public class WaitCursor
{
  private final Component _component;
  private int _depth;

  public WaitCursor(Component component)
  {
    _component = component;
  }

  public void show()
  {
    if (_depth++ == 0 && _component != null)
      _component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /** Shows the wait cursor; the delay (ms) before it shows is not kept apart here. */
  public void show(int delay)
  {
    show();
  }

  public void hide()
  {
    if (_depth > 0 && --_depth == 0 && _component != null)
      _component.setCursor(Cursor.getDefaultCursor());
  }
}
