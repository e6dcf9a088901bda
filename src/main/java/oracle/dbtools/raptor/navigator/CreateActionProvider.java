package oracle.dbtools.raptor.navigator;

import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * Supplies the "New" and "Edit" actions that the navigator's context menu offers for an element.
 * A null action means the element offers none.
 */
public interface CreateActionProvider
{
  IdeAction getNewAction(Element context);

  IdeAction getEditAction(Element context);
}
