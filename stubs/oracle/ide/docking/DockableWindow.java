// Stand-in for the IDE host API (not rebuilt here): a dockable window of the main window.
package oracle.ide.docking;

import oracle.ide.IdeMainWindow;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

public abstract class DockableWindow extends DockableView
{
  /** The toolbar items the manifest declares, by toolbar id, as command ids. */
  private static final java.util.Map<String, java.util.List<Integer>> MANIFEST_TOOLBARS =
    new java.util.concurrent.ConcurrentHashMap<String, java.util.List<Integer>>();

  private View _owner;
  private boolean _visible;
  private int _type;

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

  /** The kind of window (0 a navigator, ...). */
  public void setType(int type)
  {
    _type = type;
  }

  public int getType()
  {
    return _type;
  }

  /** Records a toolbar item that the manifest declares for the toolbar id (done by the launcher). */
  public static void addManifestToolbarItem(String toolbarId, int cmdId)
  {
    MANIFEST_TOOLBARS.computeIfAbsent(toolbarId, k -> new java.util.concurrent.CopyOnWriteArrayList<Integer>()).add(cmdId);
  }

  /** Adds the manifest's items for the toolbar id to the toolbar, as actions local to the view. */
  protected void loadManifestToolbar(String toolbarId, Toolbar toolbar, View view)
  {
    java.util.List<Integer> items = MANIFEST_TOOLBARS.get(toolbarId);
    if (items == null)
      return;
    for (int cmdId : items)
    {
      IdeAction a = IdeAction.find(cmdId);
      if (a != null)
        toolbar.add(a.newLocalAction(view));
    }
  }
}
