// Stand-in for the IDE host API (not rebuilt here): the main window's dock: keeps the docked windows and shows them.
package oracle.ide.docking;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.ide.layout.ViewId;
import oracle.ide.view.View;

public class DockStation
{
  private static final DockStation INSTANCE = new DockStation();

  private final Map<String, Dockable> _dockables = new LinkedHashMap<String, Dockable>();
  private final Map<String, DockableFactory> _factoriesByType = new LinkedHashMap<String, DockableFactory>();

  protected DockStation()
  {
  }

  public static DockStation getDockStation()
  {
    return INSTANCE;
  }

  /** Keeps the factory for views of the given type and lets it install its dockables. */
  public void registerDockableFactory(String viewType, DockableFactory factory)
  {
    _factoriesByType.put(viewType, factory);
  }

  /** Places the dockable; one visible by default (getDefaultVisibility 1) shows at once. */
  public void dock(Dockable dockable, DockingParam param)
  {
    _dockables.put(dockable.getId(), dockable);
    if (dockable instanceof DockableView && ((DockableView) dockable).getDefaultVisibility(null) == 1)
      setDockableVisible(dockable, true);
  }

  public Dockable findDockable(ViewId viewId)
  {
    if (viewId == null)
      return null;
    Dockable d = _dockables.get(viewId.getId());
    if (d == null)
    {
      DockableFactory f = _factoriesByType.get(viewId.getType());
      if (f != null)
      {
        d = f.getDockable(viewId);
        if (d != null)
          _dockables.put(d.getId(), d);
      }
    }
    return d;
  }

  public void setDockableVisible(Dockable dockable, boolean visible)
  {
    if (!_dockables.containsKey(dockable.getId()))
      _dockables.put(dockable.getId(), dockable);
    if (dockable instanceof View)
    {
      if (visible)
        ((View) dockable).show();
      else
        ((View) dockable).hide();
    }
  }

  /** Shows the dockable and makes it the active view. */
  public void activateDockable(Dockable dockable)
  {
    setDockableVisible(dockable, true);
  }
}
