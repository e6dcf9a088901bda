/*
 * Base for one chart property definition. It covers which chart types the property applies to, how
 * its value is stored in a string map through the subclass's Archiver, and how the value is read
 * from and written to a Graph. Each load, save, graph read and graph write catches
 * RuntimeException and logs a warning instead of letting it propagate.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dss.graph.Graph;

abstract class PropertyDef<T> {
    /**
     * Bits are indexed by ChartType.typeNo(). A set bit means the property applies to that chart
     * type.
     */
    private BitSet chartTypeMask;
    
    PropertyDef(BitSet chartTypeMask) {
        this.chartTypeMask = chartTypeMask;
    }
    
    boolean isApplicable(ChartType type) {
        return chartTypeMask.get(type.typeNo());
    }
    
    /**
     * Returns null when the archiver yields null or throws, because Property refuses a null value.
     * Callers must handle a missing property.
     */
    Property<T> loadProperty(PropertyName name, Map<String, String> properties) {
        Property<T> property = null;
        try {
            T value = archiver().load(name, properties);
            if (value != null) {
                property = new Property<T>(this, value);
            }
        } catch (RuntimeException e) {
            // The log message is the top stack frame of the exception, and the exception itself is
            // attached.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return property;
    }
    
    void saveProperty(PropertyName name, Map<String, String> properties, Property<T> property) {
        try {
            archiver().save(name, properties, property.get());
        } catch (RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    /**
     * Group properties skip reading the graph. For the rest, a null or failed graph read falls
     * back to the archiver's default for this manager.
     */
    Property<T> getDefaultProperty(ChartPropertyManagerImpl manager, Graph graph) {
        T value = null;
        if (!isGroupProperty()) {
            try {
                value = getGraphValue(graph);
            } catch (RuntimeException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
        if (value == null) {
            value = archiver().getDefault(manager);
        }
        return new Property<T>(this, value);
    }
    
    void updateGraph(Graph graph, Property<T> property) {
        try {
            setGraphValue(graph, property.get());
        } catch (RuntimeException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
    }
    
    /**
     * By default a definition has no dependencies and returns an empty array rather than null.
     */
    PropertyType[] dependencies() {
        return new PropertyType[0];
    }
    
    boolean isGroupProperty() {
        return false;
    }
    
    PropertyType groupPropertyType() {
        return null;
    }
    
    abstract T getGraphValue(Graph graph);
    abstract void setGraphValue(Graph graph, T value);
    abstract Archiver<T> archiver();
}
