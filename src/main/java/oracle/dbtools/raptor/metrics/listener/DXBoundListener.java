/*
 * Callbacks for a failed bind and for the unbinding of an object.
 */
package oracle.dbtools.raptor.metrics.listener;

public interface DXBoundListener {
	void onBindError(DXError error);

	void onUnbind(DXUnbind unbind);
}
