// Stand-in for the IDE host (not rebuilt here): several transferables dragged as one.
package oracle.ideimpl.explorer.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class MultiTransferable implements Transferable
{
  private final Transferable[] _parts;

  public MultiTransferable(Transferable[] parts)
  {
    _parts = parts.clone();
  }

  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    Set<DataFlavor> all = new LinkedHashSet<>();
    for (Transferable t : _parts)
    {
      for (DataFlavor f : t.getTransferDataFlavors())
      {
        all.add(f);
      }
    }
    return all.toArray(new DataFlavor[0]);
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    for (Transferable t : _parts)
    {
      if (t.isDataFlavorSupported(flavor))
      {
        return true;
      }
    }
    return false;
  }

  /** The data of the first part that offers flavor. */
  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    for (Transferable t : _parts)
    {
      if (t.isDataFlavorSupported(flavor))
      {
        return t.getTransferData(flavor);
      }
    }
    throw new UnsupportedFlavorException(flavor);
  }
}
