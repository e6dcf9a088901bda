package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Element;

/**
 * Marks a navigator folder whose children are reloaded when an object below it changes: an object
 * action refreshes the nearest such ancestor.
 */
public interface RefreshableFolder extends Element
{
}
