package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * The source of an item was connected or disconnected.
 */
public class DXConnectionEvent extends DXEvent {

	public DXConnectionEvent(URI id, boolean connected) {
		super(connected ? Type.SOURCE_CONNECT : Type.SOURCE_DISCONNECT, id);
	}

	public boolean isConnected() {
		return getType() == Type.SOURCE_CONNECT;
	}
}
