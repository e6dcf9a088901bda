/*
 * Lets the compare action be judged against the context's node when nothing is selected, by
 * briefly selecting that node for the superclass check.
 */
package oracle.dbtools.raptor.plsql;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.jdevimpl.compare.CompareFileController;

public class CompareFileController1
  extends CompareFileController
{
  public boolean update(IdeAction action, Context context)
  {
    if ((context.getSelection().length == 0) && (context.getNode() != null)) {
      context.setSelection(new Element[] { (Element)context.getNode() });
      boolean ret = super.update(action, context);
      // The selection is reset to empty, as it was before.
      context.setSelection(new Element[0]);
      return ret;
    }
    return super.update(action, context);
  }
}
