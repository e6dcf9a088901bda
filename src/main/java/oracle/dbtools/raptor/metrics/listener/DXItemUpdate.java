/*
 * Event giving an item's id and its pinned flag, used for pin and unpin callbacks.
 */
package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

public class DXItemUpdate extends DXEvent {

	private final boolean pinned;

	public DXItemUpdate(Type type, URI id, boolean pinned) {
		super(type, id);
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}
}
