/*
 * Finds the first JSONStreams and JSONObjects providers through ServiceLoader on first use and
 * caches them in static fields; getValue reads one property from a JSON object.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.util.ServiceLoader;

import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

public final class JSONUtils {
    private static JSONStreams sStreams;
    private static JSONObjects sObjects;

    public static JSONStreams streams() {
        if (sStreams == null) {
            // Throws NoSuchElementException if no provider is registered.
            sStreams = ServiceLoader.load(JSONStreams.class).iterator().next();
        }
        return sStreams;
    }

    public static JSONObjects objects() {
        if (sObjects == null) {
            sObjects = ServiceLoader.load(JSONObjects.class).iterator().next();
        }
        return sObjects;
    }

    public static <V> V getValue(JSONObject branch, String property) {
        V value = null;
        // The loop scans all names without stopping, so with repeated names the last match wins;
        // null is returned when none matches.
        for (String p : (Iterable<String>) (Iterable) branch.propertyNames()) {
            if (property.equals(p)) {
                value = (V)branch.get(p);
            }
        }
        return value;
    }

}
