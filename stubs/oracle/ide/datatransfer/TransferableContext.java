// Stand-in for the IDE host API (not rebuilt here): a dragged Context (what was selected where the drag began).
package oracle.ide.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import oracle.ide.Context;

public class TransferableContext implements Transferable
{
  public static final DataFlavor CONTEXT_FLAVOR =
      new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=oracle.ide.Context", "IDE Context");

  private final Context _context;

  public TransferableContext(Context context)
  {
    _context = context;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { CONTEXT_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return CONTEXT_FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
    {
      throw new UnsupportedFlavorException(flavor);
    }
    return _context;
  }
}
