// Stand-in for the IDE host API (not rebuilt here): makes the dockables of given view ids and installs its dockables at start.
package oracle.ide.docking;

import oracle.ide.layout.ViewId;

public interface DockableFactory
{
  Dockable getDockable(ViewId viewId);

  void install();
}
