/*
 * Event carrying, for the source type with this id, the job types of a merge keyed by URI.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.Map;

public class DXSourceTypeMerge extends DXEvent {

	private final Map<URI, DXJobType> jobTypes;

	public DXSourceTypeMerge(Type type, URI id, Map<URI, DXJobType> jobTypes) {
		super(type, id);
		this.jobTypes = jobTypes;
	}

	public Map<URI, DXJobType> getJobTypes() {
		return jobTypes;
	}
}
