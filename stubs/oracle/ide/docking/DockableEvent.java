// Stand-in for the IDE host API (not rebuilt here): a dockable was shown or hidden.
package oracle.ide.docking;

import java.util.EventObject;

public class DockableEvent extends EventObject
{
  public DockableEvent(Dockable source)
  {
    super(source);
  }
}
