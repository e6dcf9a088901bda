package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * The base of the events the metrics engine sends: what happened, to which object, and when.
 */
public class DXEvent {

	/**
	 * What an event reports.
	 */
	public enum Type {
		VALUE_CHANGE, JOB_END, ITEM_PIN, ITEM_UNPIN,
		SOURCE_ADD, SOURCE_CONNECT, SOURCE_DISCONNECT, SOURCE_REMOVE,
		BIND, UNBIND, BIND_ERROR, ACTIVITY
	}

	private final Type type;
	private final URI id;
	private final long tStamp;

	/**
	 * @param id the object the event is about, or null for the engine itself
	 */
	public DXEvent(Type type, URI id) {
		this.type = type;
		this.id = id;
		this.tStamp = System.currentTimeMillis();
	}

	public Type getType() {
		return type;
	}

	public URI getId() {
		return id;
	}

	/**
	 * The time the event was made, in milliseconds since the epoch.
	 */
	public long getTStamp() {
		return tStamp;
	}
}
