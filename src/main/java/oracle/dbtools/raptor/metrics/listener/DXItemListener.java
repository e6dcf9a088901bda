package oracle.dbtools.raptor.metrics.listener;

/**
 * Receives the updates of one item and the connection state of its source.
 *
 * @param <T> the type of the change objects of the item
 */
public interface DXItemListener<T> extends DXListener {

	/**
	 * Called at the end of every run of the item's job.
	 */
	void onUpdate(DXItemUpdateEvent<T> event);

	void onConnect(DXConnectionEvent event);

	void onDisconnect(DXConnectionEvent event);
}
