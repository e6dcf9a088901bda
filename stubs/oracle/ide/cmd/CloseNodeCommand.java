// Stand-in for the IDE host API (not rebuilt here): closes nodes, asking first whether to save the dirty ones.
package oracle.ide.cmd;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;

public class CloseNodeCommand extends Command
{
  public CloseNodeCommand()
  {
    super(-1, NO_CHANGE, "Close");
  }

  /** Closes the context's node (saving it first when the user agrees). */
  @Override
  public int doit()
  {
    Node node = getContext() != null ? getContext().getNode() : null;
    if (node == null)
    {
      return OK;
    }
    List<Node> nodes = new ArrayList<Node>();
    nodes.add(node);
    int result = checkSave(nodes, true);
    if (result == OK)
    {
      try
      {
        node.close();
      }
      catch (java.io.IOException e)
      {
        return CANCEL;
      }
    }
    return result;
  }

  /**
   * For dirty nodes: asks to save them (saving when the user says yes). OK lets the close go on,
   * CANCEL stops it (so does a failed save). Without a display nothing is saved and OK is returned.
   */
  public int checkSave(List<Node> nodes, boolean cancellable)
  {
    List<Node> dirty = new ArrayList<Node>();
    for (Node n : nodes)
    {
      if (n.isDirty())
      {
        dirty.add(n);
      }
    }
    if (dirty.isEmpty() || GraphicsEnvironment.isHeadless())
    {
      return OK;
    }
    StringBuilder names = new StringBuilder();
    for (Node n : dirty)
    {
      names.append('\n').append(n.getLongLabel());
    }
    int answer = JOptionPane.showConfirmDialog(Ide.getMainWindow(), "Save changes to:" + names, "Save",
        cancellable ? JOptionPane.YES_NO_CANCEL_OPTION : JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
    {
      return CANCEL;
    }
    if (answer == JOptionPane.YES_OPTION)
    {
      for (Node n : dirty)
      {
        try
        {
          n.save();
        }
        catch (IOException e)
        {
          JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
          return CANCEL;
        }
      }
    }
    return OK;
  }
}
