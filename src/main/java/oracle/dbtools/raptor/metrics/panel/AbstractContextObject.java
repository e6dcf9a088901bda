package oracle.dbtools.raptor.metrics.panel;

import java.util.List;
import java.util.function.BiConsumer;

import oracle.dbtools.raptor.metrics.dataobject.DataObject;

/**
 * Abstract class for objects that are bound into a panel Context.
 */
public abstract class AbstractContextObject extends AbstractFacetObject {
    
    /**
     * The types of the containers (normally Nodes) that this object can bind to.  
     * Note: ContextObjectVisitors may bind to a more specific type that is a parent of the value returned.
     */
    protected abstract Class<?>[] getBindToClasses();
    
    /** The AbstractContextObject type that this object wants to bind as */
    protected abstract Class<? extends AbstractContextObject> getBindAsClass();
    
    /** 
     * Get the cardinality of binding and other AbstractBinds of the same type under the same Node.
     * Note: the cardinality returned normally applies to the same "node of the same type".
     */
    protected abstract int getBindCardinality();
    
    /**
     * Scan for related AbstractBinds, passing this object and its related objects to the scan operation. 
     * The default implementation does nothing.
     */
    protected void scanRelated(Context context, BiConsumer<Object, List<? extends AbstractContextObject>> scanOp) {}

    /** Callback when bound to data context. */
    protected void onLoad(Context context) {}
    
    /** Get the DataObjects generated from this ContextObject. */
    protected List<DataObject> getDataObjects(Context context) {
        return null;
    }

    /** Notification of start of panel. */
    protected void onInit(Context context) {}

    /** Panel is now running. */
    protected void onStart(Context context) {}
    
    /** Notification of stopping of panel. */
    protected void onStop(Context context) {}

    /** Panel has now been closed. */
    protected void onClose(Context context) {}

}
