// Stand-in for the IDE host (not rebuilt here): the controller of the host's "compare with each other" action:
// shows the texts of the two selected nodes side by side.
package oracle.jdevimpl.compare;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.compare.CompareFailedException;
import oracle.javatools.compare.CompareModel;
import oracle.javatools.compare.CompareViewFactory;

public class CompareFileController implements Controller
{
  private static boolean isComparable(Element[] selection)
  {
    return selection != null && selection.length == 2 && selection[0] instanceof TextNode && selection[1] instanceof TextNode;
  }

  @Override
  public boolean update(IdeAction action, Context context)
  {
    action.setEnabled(isComparable(context.getSelection()));
    return true;
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context)
  {
    Element[] sel = context.getSelection();
    if (!isComparable(sel))
    {
      return false;
    }
    TextNode first = (TextNode) sel[0];
    TextNode second = (TextNode) sel[1];
    try
    {
      JEWTDialog dlg = JEWTDialog.createDialog(Ide.getMainWindow(), first.getShortLabel() + " / " + second.getShortLabel(),
                                               JEWTDialog.BUTTON_CLOSE);
      dlg.setContent(CompareViewFactory.createCompareView(new CompareModel(text(first), text(second))).getGUI());
      dlg.setResizable(true);
      dlg.setSize(900, 600);
      dlg.runDialog();
    }
    catch (CompareFailedException e)
    {
      java.util.logging.Logger.getLogger(CompareFileController.class.getName()).warning(e.getLocalizedMessage());
    }
    return true;
  }

  private static String text(TextNode node)
  {
    TextBuffer tb = node.acquireTextBuffer();
    try
    {
      return tb.getString(0, tb.getLength());
    }
    finally
    {
      node.releaseTextBuffer();
    }
  }
}
