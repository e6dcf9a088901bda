/*
 * Event giving a job type's id with its default minimum interval and default disabled flag, used
 * for default interval and default enable or disable callbacks.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXJobTypeUpdate extends DXEvent {

	private final long defaultMinimumInterval;
	private final boolean defaultDisabled;

	public DXJobTypeUpdate(Type type, URI id, long defaultMinimumInterval, boolean defaultDisabled) {
		super(type, id);
		this.defaultMinimumInterval = defaultMinimumInterval;
		this.defaultDisabled = defaultDisabled;
	}

	public long getDefaultMinimumInterval() {
		return defaultMinimumInterval;
	}

	public boolean isDefaultDisabled() {
		return defaultDisabled;
	}
}
