/*
 * Event announcing an added source, with its id and a full DXSource snapshot.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXSourceAdd extends DXEvent {

	private final DXSource source;

	public DXSourceAdd(Type type, URI id, DXSource source) {
		super(type, id);
		this.source = source;
	}

	public DXSource getSource() {
		return source;
	}
}
