// Stand-in for the IDE host API (not rebuilt here): a dockable window of the main window.
package oracle.ide.docking;

import oracle.ide.IdeMainWindow;
import oracle.ide.view.View;

public abstract class DockableWindow extends DockableView
{
  private View _owner;
  private boolean _visible;

  protected DockableWindow()
  {
  }

  protected DockableWindow(String id)
  {
    super(id);
  }

  protected DockableWindow(IdeMainWindow window, String id)
  {
    super(id);
  }

  protected DockableWindow(View owner, String id)
  {
    super(id);
    _owner = owner;
  }

  protected DockableWindow(View owner)
  {
    _owner = owner;
  }

  public View getOwnerView()
  {
    return _owner;
  }

  public boolean isVisible()
  {
    return _visible;
  }

  /** Shows the window in the main window and tells it so. */
  @Override
  public void show()
  {
    boolean first = !_visible;
    _visible = true;
    super.show();
    stateChange(first ? 1 : 2);
  }

  @Override
  public void hide()
  {
    if (!_visible)
      return;
    _visible = false;
    super.hide();
    stateChange(3);
  }
}
