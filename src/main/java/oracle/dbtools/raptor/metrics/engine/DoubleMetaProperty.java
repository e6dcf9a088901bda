/*
 * Number property whose stored text becomes a value through Double.valueOf.
 */
package oracle.dbtools.raptor.metrics.engine;

/**
 * A property with a number value.
 */
class DoubleMetaProperty extends MetaProperty<Double> {

    DoubleMetaProperty(Class<?> ownerClass, String name, String displayName, double hardDefault) {
        super(ownerClass, name, displayName, hardDefault);
    }

    @Override
    Class<Double> getValueType() {
        return Double.class;
    }

    @Override
    Double parse(String text) {
        // Text that is not a number throws NumberFormatException, which EngineObjectProperty.load
        // catches and logs.
        return Double.valueOf(text);
    }
}
