package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * A listener was bound to, or unbound from, the object named by the id (null for the engine).
 */
public class DXBindEvent extends DXEvent {

	public DXBindEvent(URI id) {
		super(Type.BIND, id);
	}
}
