/*
 * Description of a job type: its default minimum interval, whether it is disabled by default, and
 * its item types keyed by URI. The map is stored as passed in, not copied.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

public class DXJobType {

	private final long defaultMinimumInterval;
	private final boolean defaultDisabled;
	private final Map<URI, DXItemType> itemTypes;

	public DXJobType(long defaultMinimumInterval, boolean defaultDisabled, Map<URI, DXItemType> itemTypes) {
		this.defaultMinimumInterval = defaultMinimumInterval;
		this.defaultDisabled = defaultDisabled;
		this.itemTypes = itemTypes;
	}

	public long getDefaultMinimumInterval() {
		return defaultMinimumInterval;
	}

	public boolean isDefaultDisabled() {
		return defaultDisabled;
	}

	public Map<URI, DXItemType> getItemTypes() {
		return itemTypes;
	}
}
