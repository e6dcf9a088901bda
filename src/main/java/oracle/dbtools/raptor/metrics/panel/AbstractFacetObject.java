package oracle.dbtools.raptor.metrics.panel;

/**
 * Base class of the objects attached to a panel node or tab through {@link Facets}
 * (see {@link Metrics#setAttach}). Objects that only describe their node (such as
 * {@link ChangeIndicator}) extend this class directly; objects bound into the panel's data
 * context extend {@link AbstractContextObject}.
 */
public abstract class AbstractFacetObject {

    protected AbstractFacetObject() {
    }

}
