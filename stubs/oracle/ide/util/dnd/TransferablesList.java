// Stand-in for the IDE host API (not rebuilt here): several dragged things at once.
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * A transferable list of transferables, offering one JVM-local flavor whose data is the list
 * itself.
 */
public class TransferablesList extends ArrayList<Transferable> implements Transferable
{
  public static final DataFlavor TRANSFERABLE_LIST_FLAVOR =
      new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=oracle.ide.util.dnd.TransferablesList", "Transferables");

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { TRANSFERABLE_LIST_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return TRANSFERABLE_LIST_FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
    {
      throw new UnsupportedFlavorException(flavor);
    }
    return this;
  }
}
