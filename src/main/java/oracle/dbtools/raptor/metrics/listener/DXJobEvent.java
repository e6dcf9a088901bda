/*
 * Event for a job that carries only its type and id.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXJobEvent extends DXEvent {

	public DXJobEvent(Type type, URI id) {
		super(type, id);
	}
}
