package oracle.dbtools.raptor.metrics.listener;

/**
 * Follows the types and instances of the engine as they are added, changed and removed.
 */
public interface DXActivityListener extends DXListener {

	void onUpdate(DXActivityEvent event);
}
