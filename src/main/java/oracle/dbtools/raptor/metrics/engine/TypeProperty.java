package oracle.dbtools.raptor.metrics.engine;

/**
 * A property of a type object; its value is the default of the same property of the type's
 * instances.
 */
public abstract class TypeProperty<T> extends EngineObjectProperty<T> {

    TypeProperty(MetaProperty<T> metaProperty) {
        super(metaProperty);
    }
}
