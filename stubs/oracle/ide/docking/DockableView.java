// Stand-in for the IDE host API (not rebuilt here): a view that docks in the main window.
package oracle.ide.docking;

import oracle.ide.layout.Layout;
import oracle.ide.view.View;

public abstract class DockableView extends View implements Dockable
{
  protected DockableView()
  {
  }

  protected DockableView(String id)
  {
    super(id);
  }

  /** Whether the view is visible in a fresh layout (0 hidden, 1 shown). */
  public int getDefaultVisibility(Layout layout)
  {
    return 0;
  }

  protected void dockableShown(DockableEvent e)
  {
  }

  protected void dockableHidden(DockableEvent e)
  {
  }

  /** State changes of the window: 1 opened, 2 shown, 3 closed. */
  public void stateChange(int state)
  {
    if (state == 1 || state == 2)
      dockableShown(new DockableEvent(this));
    else if (state == 3)
      dockableHidden(new DockableEvent(this));
  }
}
