package oracle.dbtools.raptor.navigator.db;

import oracle.ide.model.Element;

/**
 * Marker type: it adds no members to Element.
 */
public interface Uncollapsable extends Element {
/**
 * An element that should not be collapsed.
 */
}
