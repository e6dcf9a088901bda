/*
 * Snapshot of an item holding only whether it is pinned.
 */
package oracle.dbtools.raptor.metrics.listener;

public class DXItem {
	private final boolean pinned;

	public DXItem(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isPinned() {
		return pinned;
	}
}
