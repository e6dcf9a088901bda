/*
 * Pairs a name with a variable object and fills that variable from a map of named values.
 * updateVar looks up the entry under the configured name and writes it into the variable's
 * property, or writes null when there is no such entry.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.dataobject.AnyVar;

/**
 * V must extend AnyVar, which supplies the Property that updateVar writes to.
 */
public class VarBinding<V extends AnyVar> {

    public VarBinding() {
    }

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    private final ObjectProperty<V> varProperty = new SimpleObjectProperty<>(this, "var");

    public V getVar() {
        return varProperty.get();
    }

    public void setVar(V var) {
        varProperty.set(var);
    }

    public ObjectProperty<V> varProperty() {
        return varProperty;
    }

    /**
     * For example, with name "x" and map {x=5}, the property is set to 5; an empty map, or a map
     * without "x", sets it to null; an unset var leaves everything unchanged.
     */
    void updateVar(Map<String, Object> map) {
        final String name = getName();
        final AnyVar var = getVar();
        if (var != null) {
            final Property property = var.getProperty();
            // containsKey is checked so that a missing key clears stale values, the same as a key
            // mapped to null.
            if (map.containsKey(name)) {
                property.setValue(map.get(name));
            } else {
                property.setValue(null);
            }
        }
    }
}
