package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;

/**
 * The end of a run of the job of an item, with the item's value when it changed.
 *
 * @param <T> the type of the change object of the item
 */
public class DXItemUpdateEvent<T> extends DXEvent {

	private final boolean changed;
	private final T value;

	public DXItemUpdateEvent(URI id, boolean changed, T value) {
		super(changed ? Type.VALUE_CHANGE : Type.JOB_END, id);
		this.changed = changed;
		this.value = value;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * The change: the new value, or for tables the rows that changed.
	 */
	public T getValue() {
		return value;
	}
}
