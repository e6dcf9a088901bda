// Stand-in for the IDE host API (not rebuilt here): makes what is dragged from an object.
package oracle.ide.util.dnd;

import java.awt.datatransfer.Transferable;

public interface DragHelper
{
  Transferable getTransferable(Object source);
}
