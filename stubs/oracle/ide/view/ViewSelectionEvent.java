// Stand-in for the IDE host API (not rebuilt here): the selection in a view changed.
package oracle.ide.view;

import java.util.EventObject;

import oracle.ide.Context;
import oracle.ide.model.Element;

public class ViewSelectionEvent extends EventObject
{
  public ViewSelectionEvent(Object source)
  {
    super(source);
  }

  /** The selected elements of the view that sent the event. */
  public Element[] getSelection()
  {
    Context c = getSource() instanceof View ? ((View) getSource()).getContext() : null;
    Element[] sel = c != null ? c.getSelection() : null;
    return sel != null ? sel : new Element[0];
  }
}
