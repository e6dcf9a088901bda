package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Base implementation for Item adapters that implement structured types: Table,
 * List, Map, Frame.
 * 
 * @param <T> the expected ItemChange type.  
 */
abstract class StructuredItemChangeAdapter<T> extends ItemChangeAdapter<T> {
    
    /** Indicate whether the underlying DXItem value is in the process of being updated. */
    private final SimpleBooleanProperty updating = new SimpleBooleanProperty();

    /** 
     * Get BooleanExpression indicating whether the underlying DXItem value is in the
     * process of being updated.
     */
    BooleanExpression getUpdating() {
        return updating;
    }
    
    /** Set updating status. Called on the engine thread. */
    void setUpdating(boolean value) {
        updating.set(value);
    }

}
