/*
 * Event announcing an added source type, carrying its id and its full DXSourceType description.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXSourceTypeAdd extends DXEvent {

	private final DXSourceType sourceType;

	public DXSourceTypeAdd(Type type, URI id, DXSourceType sourceType) {
		super(type, id);
		this.sourceType = sourceType;
	}

	public DXSourceType getSourceType() {
		return sourceType;
	}
}
