/*
 * Event for an item bind carrying only a type and id.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXItemBind extends DXEvent {

	public DXItemBind(Type type, URI id) {
		super(type, id);
	}
}
