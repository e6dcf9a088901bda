package oracle.dbtools.raptor.metrics.engine;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ids of the engine's objects. A type id is {@code dxtype://<connection type>/<type path>};
 * an instance id is {@code dx://<connection type>/<connection name>/<path>?<parameters>}, with the
 * connection name and the parameter values URL-encoded.
 */
public final class DXIds {

    static final String TYPE_SCHEME = "dxtype";
    static final String INSTANCE_SCHEME = "dx";

    private DXIds() {
    }

    /**
     * The id of a type (of source, job or item) of a kind of connection.
     *
     * @param typePath the path of the type, e.g. "/sessions/active"
     */
    public static URI newTypeId(String connectionTypeName, String typePath) {
        return create(TYPE_SCHEME + "://" + connectionTypeName + normalizePath(typePath));
    }

    /**
     * The id of an object of a connection.
     *
     * @param path the path of the object's type ("/" for the source itself)
     * @param parameters the parameters the object was asked for with
     * @param normalizedParameters the parameters with their defaults applied; they make the id
     */
    public static URI newId(String connectionTypeName, String connectionName, String path, Map<String, String> parameters,
                            Map<String, String> normalizedParameters) {
        StringBuilder sb = new StringBuilder(INSTANCE_SCHEME).append("://").append(connectionTypeName).append('/')
                .append(encode(connectionName)).append(normalizePath(path));
        Map<String, String> params = normalizedParameters != null ? normalizedParameters : parameters;
        if (params != null && !params.isEmpty()) {
            char sep = '?';
            for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
                sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
                sep = '&';
            }
        }
        return create(sb.toString());
    }

    /**
     * The parts of an instance id: connection type, connection name, path and parameters.
     */
    static Handle parse(URI id) {
        if (!INSTANCE_SCHEME.equals(id.getScheme()) || id.getRawPath() == null || id.getRawPath().length() < 2) {
            throw new DXException("not a metrics id: " + id);
        }
        String rawPath = id.getRawPath().substring(1);
        int slash = rawPath.indexOf('/');
        String connectionName = decode(slash < 0 ? rawPath : rawPath.substring(0, slash));
        String path = slash < 0 ? "/" : decode(rawPath.substring(slash));
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        String query = id.getRawQuery();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                parameters.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return new Handle(id, id.getHost() != null ? id.getHost() : id.getAuthority(), connectionName, path, parameters);
    }

    private static String normalizePath(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private static URI create(String text) {
        try {
            return new URI(text);
        } catch (URISyntaxException e) {
            throw new DXException("invalid metrics id: " + text, e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s != null ? s : "", "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new DXException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new DXException(e);
        }
    }
}
