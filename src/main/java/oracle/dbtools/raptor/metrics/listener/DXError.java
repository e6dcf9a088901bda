package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
 * A failure of the engine on the object named by the id.
 */
public class DXError extends DXEvent {

	private final DXException exception;

	public DXError(Type type, URI id, DXException exception) {
		super(type, id);
		this.exception = exception;
	}

	public DXException getException() {
		return exception;
	}
}
