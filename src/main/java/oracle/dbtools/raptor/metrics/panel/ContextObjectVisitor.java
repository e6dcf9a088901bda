package oracle.dbtools.raptor.metrics.panel;

/**
 * Visits each context object of a panel while the panel binds it, before the object's
 * {@link AbstractContextObject#onLoad(Context)}. A panel names its visitor class by the display's
 * PROPERTY_VISITOR value; the class needs a public no-argument constructor.
 */
public interface ContextObjectVisitor {

    /**
     * Called for each context object bound under the given context, related objects included.
     */
    void visit(Context context, AbstractContextObject contextObject);

}
