package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * A change to a job type of a source type.
 */
public class JobTypeChange extends EngineObjectChange {

	public JobTypeChange(ChangeType changeType, URI id, URI sourceTypeId, List<PropertyValue<?>> propertyValues) {
		super(changeType, "JobType", id, sourceTypeId, propertyValues);
	}
}
