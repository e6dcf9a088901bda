package oracle.dbtools.raptor.metrics.engine;

/**
 * The definition of a property of the engine objects of a class: its name, its display name, the
 * type of its values, the value it has until one is set, and the values it accepts.
 */
abstract class MetaProperty<T> {

    private final Class<?> ownerClass;
    private final String name;
    private final String displayName;
    private final T hardDefault;

    MetaProperty(Class<?> ownerClass, String name, String displayName, T hardDefault) {
        this.ownerClass = ownerClass;
        this.name = name;
        this.displayName = displayName;
        this.hardDefault = hardDefault;
    }

    Class<?> getOwnerClass() {
        return ownerClass;
    }

    String getName() {
        return name;
    }

    String getDisplayName() {
        return displayName;
    }

    T getHardDefault() {
        return hardDefault;
    }

    abstract Class<T> getValueType();

    /**
     * The value read back from its stored text.
     */
    abstract T parse(String text);

    /**
     * Rejects a value the property does not accept.
     *
     * @throws IllegalArgumentException for such a value
     */
    public void validate(T value) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException("a value is required for " + name);
        }
    }
}
