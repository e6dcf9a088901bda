/*
 * Event with a source's id, minimum interval and connected flag, used for interval changes,
 * connect, disconnect and remove notices.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXSourceUpdate extends DXEvent {

	private final long minimumInterval;
	private final boolean connected;

	public DXSourceUpdate(Type type, URI id, long minimumInterval, boolean connected) {
		super(type, id);
		this.minimumInterval = minimumInterval;
		this.connected = connected;
	}

	public long getMinimumInterval() {
		return minimumInterval;
	}

	public boolean isConnected() {
		return connected;
	}
}
