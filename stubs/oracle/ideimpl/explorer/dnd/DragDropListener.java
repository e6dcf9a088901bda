// Stand-in for the IDE host (not rebuilt here): the view behind a tree drag says what is dragged and hears how it ended.
package oracle.ideimpl.explorer.dnd;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;

public interface DragDropListener
{
  Transferable[] dragStarted(DragGestureEvent dge);

  void dropOccurred(DragSourceDropEvent dse, Object userData);
}
