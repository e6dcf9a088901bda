package oracle.dbtools.raptor.metrics.engine;

/**
 * The base class of the objects of the metrics definitions (FXML) that build type objects. This
 * class is not intended for direct use in your engine definitions.
 */
public abstract class AbstractTypeBuilder<T extends AbstractTypeObject> {

    /**
     * Sets up a new type object from this definition.
     */
    protected abstract void initializeTypeObject(ClassLoader loader, T typeObject);
}
