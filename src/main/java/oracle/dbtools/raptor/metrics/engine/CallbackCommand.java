package oracle.dbtools.raptor.metrics.engine;

import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.listener.DXOperationCallback;

/**
 * A command that reports its outcome to an operation callback (when one is given); a failure
 * without a callback is logged.
 */
abstract class CallbackCommand extends Command {

    private final Context context;
    private final DXOperationCallback callback;

    CallbackCommand(Context context, DXOperationCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    abstract void executeImpl();

    @Override
    final void execute() {
        try {
            executeImpl();
        } catch (RuntimeException e) {
            DXException dxe = e instanceof DXException ? (DXException) e : new DXException(e);
            if (callback != null) {
                callback.onError(dxe);
            } else {
                context.getLogger().log(Level.SEVERE, getName() + " failed" + (getId() != null ? " for " + getId() : ""), e);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
