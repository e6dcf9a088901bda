/*
 * Base for strategies that turn a list of connection elements into an iterator.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.util.Iterator;
import java.util.List;

import oracle.ide.model.Element;

public abstract class GroupingProcessor {
	public abstract Iterator<Element> process(List<Element> connections);
}
