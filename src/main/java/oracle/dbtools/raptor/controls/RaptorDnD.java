/*
 * Flattens dragged transferables into the objects they carry under the tree-node flavor, walking
 * transferable lists depth-first so nodes keep drag order. A null array gives an empty list, and
 * null transferables or nodes are skipped.
 */
package oracle.dbtools.raptor.controls;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;

/**
 * Reads what was dragged out of the navigator.
 */
public final class RaptorDnD
{
  private static final Logger LOGGER = Logger.getLogger(RaptorDnD.class.getName());

  private RaptorDnD()
  {
  }

  /**
   * Flattens the transferables into the dragged things: the tree nodes of dragged navigator
   * nodes (a multiple transferable gives the tree node it carries).
   */
  public static List<Object> getTransferableNodes(Transferable[] transfers)
  {
    List<Object> nodes = new ArrayList<Object>();
    if (transfers != null)
    {
      for (Transferable t : transfers)
      {
        collect(t, nodes);
      }
    }
    return nodes;
  }

  private static void collect(Transferable t, List<Object> nodes)
  {
    if (t == null)
    {
      return;
    }
    if (t instanceof TransferablesList)
    {
      // A list is expanded part by part, so nested lists flatten into the same result.
      for (Transferable part : (TransferablesList) t)
      {
        collect(part, nodes);
      }
    }
    else if (t.isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR))
    {
      try
      {
        Object node = t.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
        if (node != null)
        {
          nodes.add(node);
        }
      }
      catch (UnsupportedFlavorException | IOException e)
      {
        // A failed read is logged and drops only this transferable; the rest are still collected.
        LOGGER.log(Level.WARNING, e.getMessage(), e);
      }
    }
    else if (t.isDataFlavorSupported(TransferablesList.TRANSFERABLE_LIST_FLAVOR))
    {
      try
      {
        Object list = t.getTransferData(TransferablesList.TRANSFERABLE_LIST_FLAVOR);
        // A transferable that offers only the list flavor yields a list whose parts are collected
        // the same way.
        if (list instanceof TransferablesList && list != t)
        {
          collect((TransferablesList) list, nodes);
        }
      }
      catch (UnsupportedFlavorException | IOException e)
      {
        LOGGER.log(Level.WARNING, e.getMessage(), e);
      }
    }
  }
}
