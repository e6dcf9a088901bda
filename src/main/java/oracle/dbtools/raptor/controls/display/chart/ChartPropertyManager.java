/*
 * Sets the contract for a chart's property store: values keyed by PropertyType that can be loaded
 * from and saved to a string map, read, set and reset, and applied to graphs bound to the store.
 * Listeners hear about property changes and about manager events such as a new database name or
 * close.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

import oracle.dss.graph.Graph;

public interface ChartPropertyManager {

    ChartType chartType();

    void load(Map<String, String> saved);

    void save(Map<String, String> saved);

    /**
     * Tells whether the property applies to the current chart type.
     */
    boolean isApplicable(PropertyType propType);

    Class primitiveClassOf(PropertyType propType);

    Class collectionClassOf(PropertyType propType);

    Object getDefaultCollectionItemOf(PropertyType propType);

    <T> T get(PropertyType propType, Class<T> valueClass);

    Object get(PropertyType propType);
    
    void set(PropertyType propType, Object value);

    void reset();

    void reset(PropertyType... propertyTypes);

    void resetProperty(PropertyType propType);
    
    Graph createGraph();

    void bindGraph(Graph graph);

    void unbindGraph(Graph graph);

    void addPropertyListener(PropertyListener listener);

    void removePropertyListener(PropertyListener listener);

    void addManagerListener(ManagerListener listener);

    void removeManagerListener(ManagerListener listener);

    String dbName();
    
    void setDbName(String dbName);
    
    void close();
    
    String toString();

    String toString(Graph graph);
}
