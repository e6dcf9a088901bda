package oracle.dbtools.raptor.metrics.engine;

/**
 * A definition contained in a source definition (a job, an operation, a trigger); it builds its
 * type object for the source type.
 */
public interface SourceContentObject<T extends AbstractTypeObject, S extends SourceType, J extends JobType, O extends OperationType> {

    /**
     * Tells the object the source definition that contains it.
     */
    void setContainingSource(AbstractSource<S, J, O> source);

    T createTypeObject(ClassLoader loader, S sourceType);
}
