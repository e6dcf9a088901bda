/*
 * Event giving a source type's id and its new default minimum interval after a change.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXSourceTypeUpdate extends DXEvent {

	private final long defaultMinimumInterval;

	public DXSourceTypeUpdate(Type type, URI id, long defaultMinimumInterval) {
		super(type, id);
		this.defaultMinimumInterval = defaultMinimumInterval;
	}

	public long getDefaultMinimumInterval() {
		return defaultMinimumInterval;
	}
}
