/*
 * Description of a source type: its default minimum interval and its job types keyed by URI, as
 * delivered by bind and source type add events.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

public class DXSourceType {

	private final long defaultMinimumInterval;
	private final Map<URI, DXJobType> jobTypes;

	public DXSourceType(long defaultMinimumInterval, Map<URI, DXJobType> jobTypes) {
		this.defaultMinimumInterval = defaultMinimumInterval;
		this.jobTypes = jobTypes;
	}

	public long getDefaultMinimumInterval() {
		return defaultMinimumInterval;
	}

	public Map<URI, DXJobType> getJobTypes() {
		return jobTypes;
	}
}
