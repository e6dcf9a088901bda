// Stand-in for the maker's charting library (not used here): a mouse event on a chart, with the part it hit.
package oracle.dss.dataView;

import java.awt.event.MouseEvent;
import java.util.EventObject;

public class ViewMouseEvent extends EventObject
{
  private final MouseEvent mouseEvent;
  private final ComponentHandle componentHandle;

  public ViewMouseEvent(Object source, MouseEvent mouseEvent, ComponentHandle componentHandle)
  {
    super(source);
    this.mouseEvent = mouseEvent;
    this.componentHandle = componentHandle;
  }

  public MouseEvent getMouseEvent()
  {
    return mouseEvent;
  }

  public ComponentHandle getComponentHandle()
  {
    return componentHandle;
  }
}
