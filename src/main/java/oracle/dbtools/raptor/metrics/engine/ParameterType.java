package oracle.dbtools.raptor.metrics.engine;

/**
 * A parameter of a job or operation, with the value it takes when a request gives none. Two
 * parameter types are equal when they have the same name.
 */
public final class ParameterType {

    private final String name;
    private final String defaultValue;

    ParameterType(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ParameterType && name.equals(((ParameterType) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
