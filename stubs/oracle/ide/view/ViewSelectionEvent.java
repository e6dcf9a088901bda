// Stand-in for the IDE host API (not rebuilt here): the selection in a view changed.
package oracle.ide.view;

import java.util.EventObject;

public class ViewSelectionEvent extends EventObject
{
  public ViewSelectionEvent(Object source)
  {
    super(source);
  }
}
