package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleStringProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/** 
 * Implementation of DXString as ObservableValue.
 * <p>
 * This implementation provides a SimpleStringProperty that is synchronized to an Item
 * on the engine thread.
 */
class StringItemProperty extends SimpleStringProperty implements DXString {

    /** Adapter that synchronizes this property to an Item on the engine thread. */
    private final StringItemChangeAdapter adapter = new StringItemChangeAdapter(this);

    /** Construct new property with an empty value. */
    StringItemProperty() {
        super("");
    }
    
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
