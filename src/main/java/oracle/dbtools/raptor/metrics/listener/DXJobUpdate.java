/*
 * Event carrying a job's full state with each change, its minimum interval and its disabled,
 * pinned and running flags, so one event is enough to refresh a view. It serves the interval, pin,
 * enable and run callbacks.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXJobUpdate extends DXEvent {

	private final long minimumInterval;
	private final boolean disabled;
	private final boolean pinned;
	private final boolean running;

	public DXJobUpdate(Type type, URI id, long minimumInterval, boolean disabled, boolean pinned, boolean running) {
		super(type, id);
		this.minimumInterval = minimumInterval;
		this.disabled = disabled;
		this.pinned = pinned;
		this.running = running;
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
}
