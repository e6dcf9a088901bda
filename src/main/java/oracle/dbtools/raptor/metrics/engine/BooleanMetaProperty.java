/*
 * Boolean property whose stored text becomes a value through Boolean.valueOf.
 */
package oracle.dbtools.raptor.metrics.engine;

/**
 * A property with a boolean value.
 */
class BooleanMetaProperty extends MetaProperty<Boolean> {

    BooleanMetaProperty(Class<?> ownerClass, String name, String displayName, boolean hardDefault) {
        super(ownerClass, name, displayName, hardDefault);
    }

    @Override
    Class<Boolean> getValueType() {
        return Boolean.class;
    }

    @Override
    Boolean parse(String text) {
        // Gives true only for "true" in any letter case; any other text gives false and never
        // throws.
        return Boolean.valueOf(text);
    }
}
