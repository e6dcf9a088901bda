// Stand-in for the IDE host API (not rebuilt here): takes what is dropped on an object.
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public interface DropHelper
{
  boolean canTransferData(Object target, DataFlavor[] flavors, int action);

  boolean transferData(Object target, Transferable[] transferables, int action);

  /** Helpers with a higher weight are asked first. */
  float getWeight();
}
