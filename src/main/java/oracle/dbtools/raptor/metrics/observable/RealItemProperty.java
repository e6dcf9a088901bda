package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Implementation of DXReal as ObservableValue.
 * <p>
 * This implementation provides a SimpleDoubleProperty that is synchronized to an Item on the engine
 * thread.
 */
class RealItemProperty extends SimpleDoubleProperty implements DXReal {

    /** Adapter that synchronizes this property to an Item on the engine thread. */
    private final NumberItemChangeAdapter adapter = new NumberItemChangeAdapter(this);
    
    @Override
    public void registerListener(URI itemURI, DXListenerList list) {
        adapter.registerListener(itemURI, list);
    }

    @Override
    public void unregisterListener(DXListenerList list) {
        adapter.unregisterListener(list);
    }

    @Override
    public BooleanExpression getConnected() {
        return adapter.getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return adapter.getAvailable();
    }

}
