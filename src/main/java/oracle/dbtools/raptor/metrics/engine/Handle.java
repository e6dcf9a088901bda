package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A parsed instance id: the connection type and name, the path of the object's type and the
 * parameters. The normalized parameters are those with the defaults of the job's parameters
 * applied; they select the job partition.
 */
final class Handle {

    private final URI id;
    private final String connectionTypeName;
    private final String connectionName;
    private final String path;
    private final Map<String, String> queryParameters;
    private Map<String, String> normalizedQueryParameters;

    Handle(URI id, String connectionTypeName, String connectionName, String path, Map<String, String> queryParameters) {
        this.id = id;
        this.connectionTypeName = connectionTypeName;
        this.connectionName = connectionName;
        this.path = path;
        this.queryParameters = Collections.unmodifiableMap(queryParameters);
        this.normalizedQueryParameters = Collections.unmodifiableMap(new TreeMap<String, String>(queryParameters));
    }

    URI getId() {
        return id;
    }

    String getConnectionTypeName() {
        return connectionTypeName;
    }

    String getConnectionName() {
        return connectionName;
    }

    String getPath() {
        return path;
    }

    Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    Map<String, String> getNormalizedQueryParameters() {
        return normalizedQueryParameters;
    }

    void setNormalizedQueryParameters(Map<String, String> normalized) {
        normalizedQueryParameters = Collections.unmodifiableMap(new TreeMap<String, String>(normalized));
    }
}
