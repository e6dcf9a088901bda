package oracle.dbtools.raptor.metrics.listener;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
 * Told on the engine thread when a queued request has been carried out or has failed.
 */
public interface DXOperationCallback {

	void onSuccess();

	void onError(DXException exception);
}
