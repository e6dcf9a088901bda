package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

/**
 * Job snapshot: minimum interval, disabled, pinned and running flags, and its items keyed by URI;
 * the items map is the one passed in.
 */
public class DXJob {
	private final long minimumInterval;
	private final boolean disabled;
	private final boolean pinned;
	private final boolean running;
	private final Map<URI, DXItem> items;

	public DXJob(long minimumInterval, boolean disabled, boolean pinned, boolean running, Map<URI, DXItem> items) {
		this.minimumInterval = minimumInterval;
		this.disabled = disabled;
		this.pinned = pinned;
		this.running = running;
		this.items = items;
	}

	public long getMinimumInterval() {
		return minimumInterval;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isRunning() {
		return running;
	}

	public Map<URI, DXItem> getItems() {
		return items;
	}
}
