package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.Tab;

/**
 * Utility class to simplify working with Metrics-related map data stored within panel Nodes.
 */
public abstract class Metrics {

    /** Set the Metrics attach Facets for the given Node. */
    public static void setAttach(Node node, Facets facets) {
        Map<Object,Object> properties = node.getProperties();
        checkFacetsNotAlreadyPresent(node, properties);
        properties.put(Facets.class, facets);
    }

    /** Set the Metrics attach Facets for the given Tab. */
    public static void setAttach(Tab tab, Facets facets) {
        Map<Object,Object> properties = tab.getProperties();
        checkFacetsNotAlreadyPresent(tab, properties);
        properties.put(Facets.class, facets);
    }

    private static void checkFacetsNotAlreadyPresent(Object attachee, Map<Object, Object> properties) {
        if (properties.containsKey(Facets.class)) {
            throw new IllegalArgumentException("duplicate attach facets for instance of " + attachee.getClass().getSimpleName());
        }
    }

    private Metrics() {
        // utility class
    }

}
