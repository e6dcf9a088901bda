/*
 * Snapshot of a source: its connection display name, minimum interval, connected flag and jobs
 * keyed by URI, as delivered in bind and source add events. The jobs map is kept as passed in, not
 * copied.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

public class DXSource {

	private final String connectionDisplayName;
	private final long minimumInterval;
	private final boolean connected;
	private final Map<URI, DXJob> jobs;

	public DXSource(String connectionDisplayName, long minimumInterval, boolean connected, Map<URI, DXJob> jobs) {
		this.connectionDisplayName = connectionDisplayName;
		this.minimumInterval = minimumInterval;
		this.connected = connected;
		this.jobs = jobs;
	}

	public String getConnectionDisplayName() {
		return connectionDisplayName;
	}

	public long getMinimumInterval() {
		return minimumInterval;
	}

	public boolean isConnected() {
		return connected;
	}

	public Map<URI, DXJob> getJobs() {
		return jobs;
	}
}
