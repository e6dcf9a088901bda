package oracle.dbtools.raptor.navigator.impl;

import oracle.ide.model.Element;
import oracle.ide.model.Locatable;

/**
 * A navigator element that the object viewer can open: selecting it shows its viewer tabs. It is
 * found by its URL.
 */
public interface ViewableElement extends Element, Locatable
{
}
