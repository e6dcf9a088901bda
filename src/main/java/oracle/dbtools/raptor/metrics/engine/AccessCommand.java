/*
 * Runs a read and reports its outcome: the value from executeImpl goes to the callback's
 * onSuccess, and a RuntimeException goes to onError, wrapped in a DXException unless it already is
 * one.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.DXAccessCallback;

/**
 * A command that reads a value and hands it to an access callback.
 */
abstract class AccessCommand<T> extends Command {

    private final Context context;
    private final DXAccessCallback<T> callback;

    AccessCommand(Context context, DXAccessCallback<T> callback) {
        this.context = context;
        this.callback = callback;
    }

    abstract T executeImpl();

    @Override
    final void execute() {
        T value;
        try {
            value = executeImpl();
        } catch (RuntimeException e) {
            DXException dxe = e instanceof DXException ? (DXException) e : new DXException(e);
            if (callback != null) {
                callback.onError(dxe);
            } else {
                // Without a callback, a successful value is dropped and a failure can only be
                // logged through the context's logger.
                context.getLogger().log(Level.SEVERE, getName() + " failed for " + getId(), e);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(value);
        }
    }
}
