package oracle.dbtools.raptor.metrics.engine;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The parameters of a job or operation.
 */
public final class ParameterTypes {

    private final Set<ParameterType> types;

    ParameterTypes(Set<ParameterType> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    public Set<ParameterType> getTypes() {
        return types;
    }

    /**
     * The value of each parameter: the given one, or its default; parameters without either are
     * left out, and so are given values that are no parameter.
     */
    Map<String, String> normalize(Map<String, String> given) {
        Map<String, String> normalized = new TreeMap<String, String>();
        for (ParameterType type : types) {
            String value = given.containsKey(type.getName()) ? given.get(type.getName()) : type.getDefaultValue();
            if (value != null) {
                normalized.put(type.getName(), value);
            }
        }
        return normalized;
    }
}
