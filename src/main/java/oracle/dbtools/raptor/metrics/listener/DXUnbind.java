/*
 * Event that only names, by type and id, the object being unbound.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXUnbind extends DXEvent {

	public DXUnbind(Type type, URI id) {
		super(type, id);
	}
}
