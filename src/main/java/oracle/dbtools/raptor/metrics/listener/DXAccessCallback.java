package oracle.dbtools.raptor.metrics.listener;

import oracle.dbtools.raptor.metrics.engine.DXException;

/**
 * Receives, on the engine thread, the value a queued read produced, or its failure.
 */
public interface DXAccessCallback<T> {

	void onSuccess(T value);

	void onError(DXException exception);
}
