/*
 * Event carrying, beside its type and id, a value of type V returned by getChange.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXChangeEvent<V> extends DXEvent {

	private final V value;

	public DXChangeEvent(DXEvent.Type type, URI id, V value) {
		super(type, id);
		this.value = value;
	}

	public V getChange() {
		return value;
	}
}
