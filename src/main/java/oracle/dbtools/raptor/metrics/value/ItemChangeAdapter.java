/*
 * Base listener that moves channel item changes onto the JavaFX application thread and tracks
 * whether any value has arrived. Each change event is queued with Platform.runLater and handed to
 * the subclass onChange with its timestamp. Subclasses call setAvailable after applying a value.
 * Job end, bind and unbind do nothing here, and bind errors are only logged.
 */
package oracle.dbtools.raptor.metrics.value;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.listener.DXChangeEvent;
import oracle.dbtools.raptor.metrics.listener.DXError;
import oracle.dbtools.raptor.metrics.listener.DXItemBind;
import oracle.dbtools.raptor.metrics.listener.DXItemListener;
import oracle.dbtools.raptor.metrics.listener.DXJobEvent;
import oracle.dbtools.raptor.metrics.listener.DXUnbind;

abstract class ItemChangeAdapter<T> implements DXItemListener<T> {

    /**
     * Starts false and is only ever set to true, so once a value is seen it stays available.
     */
    private final SimpleBooleanProperty available;
    
    ItemChangeAdapter() {
        available = new SimpleBooleanProperty();
    }

    BooleanExpression isAvailable() {
        return available;
    }

    /**
     * Called on the FX thread with the event timestamp and payload. Implementations apply the
     * change and then call setAvailable.
     */
    abstract void onChange(final long tStamp, final T change);
    
    void setAvailable() {
        available.set(true);
    }

    @Override
    public void onChange(final DXChangeEvent<T> event) {
        // Running the handler here lets bound UI properties change on the FX thread. Catching
        // RuntimeException logs a failing update instead of letting it escape into the FX event
        // loop.
        Platform.runLater(() -> {
            try {
                onChange(event.getTStamp(), event.getChange());
            } catch (RuntimeException rtex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, "error thrown by metrics event handler", rtex);
            }
        });
    }

    @Override
    public void onJobEnd(final DXJobEvent event) {
        // nothing to do here
    }

    @Override
    public void onBind(final DXItemBind bind) {
        // nothing to do here
    }

    @Override
    public void onBindError(final DXError e) {
        Logger.getLogger(getClass().getName())
                .log(Level.SEVERE, "error binding '" + e.getId() + "'", e.getException());
    }

    @Override
    public void onUnbind(final DXUnbind unbind) {
        // nothing to do here
    }
}
