/*
 * Holds a chart's property values in an enum map keyed by PropertyType, backed by a static
 * registry of property definitions that the property groups fill once, when the class loads. Each
 * definition supplies the archiver that loads, saves, verifies and converts values, and the code
 * that writes a value to a graph. A read falls back from a stored value to the stored value of the
 * property's group type, then to a default taken from a shared, lazily built default graph. Every
 * property change re-applies all applicable properties to each bound graph, then tells the
 * property listeners which type changed.
 */
package oracle.dbtools.raptor.controls.display.chart;

import static oracle.dbtools.raptor.controls.display.chart.PropertyType.PLOT_SERIES_OBJECT_COUNT;
import static oracle.dbtools.raptor.controls.display.chart.PropertyType.STYLE;
import static oracle.dbtools.raptor.controls.display.chart.PropertyType.TYPE;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.display.DisplayConstants;
import oracle.dss.graph.Graph;

class ChartPropertyManagerImpl implements ChartPropertyManager {
    /**
     * Shared by all managers and filled only by the static block below.
     */
    private static EnumMap<PropertyType, PropertyDef> propertyDefs;
    /**
     * Cache shared by every manager, together with the type and style it was built for; see
     * defaultGraph().
     */
    private static Graph defaultGraph;
    private static ChartType defaultGraphType;
    private static DisplayConstants.CHART_STYLES defaultGraphStyle;
    private Property<ChartType> chartTypeProperty;
    /**
     * Holds only stored values; a type with no entry reads as its group's value or as the default.
     * TYPE is put in at construction and kept by reset.
     */
    private EnumMap<PropertyType, Property> properties;
    /**
     * Each graph here is rebuilt from the properties on every change notification.
     */
    private HashSet<Graph> boundGraphs;
    private HashSet<PropertyListener> propertyListeners;
    private HashSet<ManagerListener> managerListeners;
    private String dbName;

    static {
       // Lookups and loops follow PropertyType declaration order, because the registry is an
       // EnumMap, not the order of these calls.
       registerProperties(new ChartTypeProperties());
       registerProperties(new TitlesProperties());
       registerProperties(new StyleProperties());
       registerProperties(new LegendProperties());
       registerProperties(new PlotAreaProperties());
       registerProperties(new XAxisProperties());
       registerProperties(new Y1AxisProperties());
       registerProperties(new Y2AxisProperties());
       registerProperties(new GroupProperties());
       registerProperties(new DataMapProperties());
    }

    ChartPropertyManagerImpl(ChartType type) {
        properties = new EnumMap<>(PropertyType.class);
        // TYPE is stored from the start, so chartType() and every applicability check have a
        // value.
        chartTypeProperty = new Property<>(propertyDefs.get(TYPE), type);
        properties.put(TYPE, chartTypeProperty);
        boundGraphs = new HashSet<>();
        propertyListeners = new HashSet<>();
        managerListeners = new HashSet<>();
    }

    public ChartType chartType() {
        return chartTypeProperty.get();
    }

    @Override
    public void load(Map<String, String> saved) {
        // Only types with saved data replace current values; other stored values stay as they
        // were.
        for (PropertyType propType : propertyDefs.keySet()) {
            PropertyDef<?> propDef = propertyDefs.get(propType);
            Property<?> loadedProperty = (Property)propDef.loadProperty(new PropertyName(propType), saved);
            if (loadedProperty != null) {
                properties.put(propType, loadedProperty);
            }
        }
        // The loaded type or style may differ, so the cached default graph is dropped.
        defaultGraph = null;
        // Read again because a saved TYPE may have replaced the stored property object.
        chartTypeProperty = property(TYPE, ChartType.class);
        verifyAll();
        // A null type tells listeners that every property may have changed.
        notifyPropertyChange(null);
    }

    @Override
    public void save(Map<String, String> saved) {
        // Only stored values are written; defaults and values taken from a group type are not
        // saved.
        for (PropertyType propType : propertyDefs.keySet()) {
            PropertyDef propDef = propertyDefs.get(propType);
            Property property = properties.get(propType);
            if (property != null) {
                propDef.saveProperty(new PropertyName(propType), saved, property);
            }
        }
    }

    @Override
    public boolean isApplicable(PropertyType propType) {
        return propertyDefs.get(propType).isApplicable(chartTypeProperty.get());
    }

    @Override
    public <T> T get(PropertyType propType, Class<T> valueClass) {
        // The cast is unchecked: valueClass only fixes the return type, and a mismatch shows up as
        // a ClassCastException where the result is used.
        return (T)get(propType);
    }

    @Override
    public Object get(PropertyType propType) {
        // Gives null for a type that does not apply to the current chart type; otherwise the
        // stored, group or default value, passed through the archiver's getOwnableValue.
        Object getValue = null;
        Property<?> property = property(propType);
        if (property != null) {
            getValue = propertyDefs.get(propType).archiver().getOwnableValue(property.get());
        }
        return getValue;
    }

    /**
     * Throws for a type that does not apply to the current chart type. A value equal to the stored
     * one is ignored without notifying; for example, set(x, null) with nothing stored does
     * nothing. Otherwise the value is verified, converted by getOwnableValue and stored, either in
     * the existing Property or in a new one, and a change to TYPE or STYLE drops the cached
     * default graph.
     */
    @Override
    public void set(PropertyType propType, Object value) {
        PropertyDef propDef = propertyDefs.get(propType);
        if (!propDef.isApplicable(chartTypeProperty.get())) {
            throw new IllegalArgumentException();
        }
        Property property = properties.get(propType);
        if (newValueDiffers(property, value)) {
            propDef.archiver().verifyValue(this, value);
            Object ownable = propDef.archiver().getOwnableValue(value);
            if (property != null) {
                property.set(ownable);
            } else {
                Property newProperty = new Property(propDef, ownable);
                properties.put(propType, newProperty);
            }
            if (defaultGraph != null && (propType == TYPE || propType == STYLE)) {
                defaultGraph = null;  //clear the data member (cached graph)
            }
            notifyPropertyChange(propType);
        }
    }

    @Override
    public void reset() {
        // With no types listed, only TYPE survives.
        reset(new PropertyType[0]);
    }

    @Override
    public void reset(PropertyType... resetTypes) {
        // TYPE is always kept, and so is every listed type. All others fall back to their
        // defaults. A listed type with nothing stored stays absent.
        Property[] preservedProperties = new Property[resetTypes.length];
        for (int index = 0; index < resetTypes.length; index++) {
            if (resetTypes[index] != TYPE) {
                preservedProperties[index] = properties.get(resetTypes[index]);
            }
        }
        properties.clear();
        // STYLE may have been cleared, so the cached default graph can no longer be trusted for
        // defaults.
        defaultGraph = null;
        properties.put(TYPE, chartTypeProperty);
        // Example: reset(STYLE) with STYLE stored keeps TYPE and STYLE and drops every other
        // stored value.
        for (int index = 0; index < resetTypes.length; index++) {
            if (resetTypes[index] != TYPE && preservedProperties[index] != null) {
                properties.put(resetTypes[index], preservedProperties[index]);
            }
        }
        notifyPropertyChange(null);
    }

    @Override
    public void resetProperty(PropertyType propType) {
        // Notifies only when a value was stored; with nothing stored, the property already reads
        // as its default.
        if (properties.remove(propType) != null) {
            if (propType == STYLE) {
                defaultGraph = null;
            }
            notifyPropertyChange(propType);
        }
    }

    public Graph createGraph() {
        Graph graph = new Graph();
        // A fresh graph gets every applicable property through resetGraph, as bound graphs do.
        resetGraph(graph);
        int oldType = graph.getGraphType();
        // switch to another type and back so the graph applies its type settings
        graph.setGraphType(17);
        graph.setGraphType(oldType);
        return graph;
    }

    /**
     * Graphs stay bound, and are rebuilt on each notification, until unbindGraph or close.
     */
    public void bindGraph(Graph graph) {
        boundGraphs.add(graph);
    }

    public void unbindGraph(Graph graph) {
        boundGraphs.remove(graph);
    }

    public void addPropertyListener(PropertyListener listener) {
        propertyListeners.add(listener);
    }

    public void removePropertyListener(PropertyListener listener) {
        propertyListeners.remove(listener);
    }

    public void addManagerListener(ManagerListener listener) {
        managerListeners.add(listener);
    }

    public void removeManagerListener(ManagerListener listener) {
        managerListeners.remove(listener);
    }

    public String dbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
        // Iterates over a copy, so a listener may add or remove listeners while being called.
        for (ManagerListener managerListener : new ArrayList<>(managerListeners)) {
            managerListener.onSetDbName();
        }
    }

    public void close() {
        // Listeners hear onClose before the state is nulled; the manager must not be used after
        // close, since its maps and sets are then null.
        for (ManagerListener managerListener : new ArrayList<>(managerListeners)) {
            managerListener.onClose();
        }
        chartTypeProperty = null;
        properties = null;
        boundGraphs.clear();
        boundGraphs = null;
        propertyListeners.clear();
        propertyListeners = null;
        managerListeners.clear();
        managerListeners = null;
    }

    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Chart [");
        // Lists only stored values, not defaults or values taken from group types.
        for (PropertyType propType : properties.keySet()) {
            Property property = properties.get(propType);
            buffer.append("\n    " + propType.toString() + "=" + (property == null ? null : property.get()));
        }
        buffer.append("\n ]");
        return buffer.toString();
    }

    public String toString(Graph graph) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("Graph [");
        // Reads values back from the graph itself, for types that apply to the graph's own chart
        // type, skipping group properties.
        ChartType graphChartType = ChartType.get(graph.getGraphType());
        for (PropertyType propType : propertyDefs.keySet()) {
            PropertyDef propDef = propertyDefs.get(propType);
            if (propDef.isApplicable(graphChartType) && !propDef.isGroupProperty()) {
                Object graphValue = propDef.getGraphValue(graph);
                buffer.append("\n    " + propType.toString() + "=" + graphValue);
            }
        }
        buffer.append("\n ]");
        return buffer.toString();
    }

    /**
     * Gives null when the type does not apply to the current chart type; otherwise the stored
     * value, then a value taken from a group type, then a default from defaultGraph(). Values from
     * the last two sources are built on each call and not stored.
     */
    Property<?> property(PropertyType propType) {
        Property property = null;
        PropertyDef propDef = propertyDefs.get(propType);
        ChartType chartType = chartTypeProperty.get();
        if (propDef.isApplicable(chartType)) {
            property = findApplicableProperty(propType);
            if (property == null) {
                property = propDef.getDefaultProperty(this, defaultGraph());
            }
        }
        return property;
    }

    <T> Property<T> property(PropertyType propType, Class<T> clazz) {
        return (Property<T>)property(propType);
    }

    PropertyDef<?> propertyDef(PropertyType propType) {
        return propertyDefs.get(propType);
    }

    <T> PropertyDef<T> propertyDef(PropertyType propType, Class<T> clazz) {
        return (PropertyDef<T>)propertyDefs.get(propType);
    }

    public Class primitiveClassOf(PropertyType propType) {
        return propertyDef(propType).archiver().primitiveClass();
    }

    public Class collectionClassOf(PropertyType propType) {
        return propertyDef(propType).archiver().collectionClass();
    }

    public Object getDefaultCollectionItemOf(PropertyType propType) {
        return propertyDef(propType).archiver().getDefaultItem();
    }

    /**
     * Built lazily from the chart type and style of the asking manager, and rebuilt when a
     * manager with another type or style asks. A style that fails to load is logged and the graph
     * is kept without it.
     */
    Graph defaultGraph() {
        ChartType type = chartTypeProperty.get();
        DisplayConstants.CHART_STYLES chartStyle = null;
        Property styleProperty = properties.get(PropertyType.STYLE);
        if (styleProperty != null) {
            chartStyle = (DisplayConstants.CHART_STYLES)styleProperty.get();
        }
        // Objects.equals lets a null style match a null style; two managers that differ in type or
        // style and take turns asking rebuild the graph each time.
        if (defaultGraph == null || !Objects.equals(defaultGraphType, type) || !Objects.equals(defaultGraphStyle, chartStyle)) {
            defaultGraph = new Graph();
            defaultGraphType = type;
            defaultGraphStyle = chartStyle;
            defaultGraph.setGraphType(type.graphType());
            if (chartStyle != null) {
                try {
                    defaultGraph.setStylePath(chartStyle.getPath());
                } catch (Exception exception) {
                    // Uses the first stack frame as the log message and keeps the full exception.
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, exception.getStackTrace()[0].toString(), exception);
                }
            }
            // The same step resetGraph applies, so defaults are read from a graph in the same
            // state as the bound ones.
            setListCardinalities(defaultGraph);
        }
        return defaultGraph;
    }

    private void notifyPropertyChange(final PropertyType propType) {
        // Bound graphs are rebuilt before listeners run, so listeners see graphs that already hold
        // the new values.
        for (Graph graph : boundGraphs) {
            resetGraph(graph);
        }
        PropertyEvent event = new PropertyEvent() {
            public boolean changed(PropertyType... propTypes) {
                // Answers true for any query when propType is null (load or reset) or TYPE;
                // otherwise only when propType is listed. Example: after set(STYLE, ...),
                // changed(STYLE) is true and changed(TYPE) is false.
                boolean foundIt = propType == null || propType == TYPE;
                for (int index = 0; !foundIt && index < propTypes.length; index++) {
                    if (propTypes[index] == propType) {
                        foundIt = true;
                    }
                }
                return foundIt;
            }
        };
        for (PropertyListener propertyListener : new ArrayList<>(propertyListeners)) {
            propertyListener.onChange(event);
        }
    }

    /**
     * An absent property and a null value count as the same; otherwise the old value's equals
     * decides, so an equal but separate object is not a change.
     */
    private boolean newValueDiffers(Property property, Object newValue) {
        if (property == null) {
            if (newValue == null) {
                return false;
            } else {
                return true;
            }
        }
        Object oldValue = property.get();
        if (oldValue == null) {
            return newValue != null;
        }
        return !oldValue.equals(newValue);
    }

    private void resetGraph(Graph graph) {
        // The graph is cleared first so values from earlier properties do not linger.
        graph.resetToDefault(5);
        // TYPE is written before the other properties; STYLE and group properties are never
        // written to the graph here.
        propertyDefs.get(TYPE).updateGraph(graph, property(TYPE));
        for (PropertyType propType : propertyDefs.keySet()) {
            if (propType != TYPE && propType != STYLE) {
                PropertyDef propDef = propertyDefs.get(propType);
                if (!propDef.isGroupProperty() && propDef.isApplicable(chartTypeProperty.get())) {
                    propDef.updateGraph(graph, property(propType));
                }
            }
        }
        setListCardinalities(graph);
    }

    private void setListCardinalities(Graph graph) {
        // Writes 5 only when the graph holds no value or a different one, so a graph that already
        // holds 5 is left untouched.
        PropertyDef propDef = propertyDefs.get(PLOT_SERIES_OBJECT_COUNT);
        Integer cardinality = (Integer)propDef.getGraphValue(graph);
        if (cardinality == null || cardinality != 5) {
            propDef.setGraphValue(graph, 5);
        }
    }

    /**
     * Walks up the chain of group types recursively until a stored value is found, and wraps it in
     * a new Property under this type's definition without storing it. Gives null when no type in
     * the chain has a stored value.
     */
    private Property findApplicableProperty(PropertyType propType) {
        Property property = properties.get(propType);
        if (property == null) {
        PropertyDef propDef = propertyDefs.get(propType);
            PropertyType groupType = propDef.groupPropertyType();
            if (groupType != null) {
                Property groupProperty = findApplicableProperty(groupType);
                if (groupProperty != null) {
                    property = new Property(propDef, groupProperty.get());
                }
            }
        }
        return property;
    }

    private void verifyAll() {
        // Verifies the value each applicable type reads as, including defaults and values taken
        // from group types.
        for (PropertyType propType : propertyDefs.keySet()) {
            PropertyDef propDef = propertyDefs.get(propType);
            Property property = property(propType);
            if (property != null) {
                propDef.archiver().verifyValue(this, property.get());
            }
        }
    }

    private static void registerProperties(PropertyGroup propertyGroup) {
        // The registry is created on the first call, and each group then adds its own definitions.
        if (propertyDefs == null) {
            propertyDefs = new EnumMap<>(PropertyType.class);
        }
        propertyGroup.register(propertyDefs);
    }
}
