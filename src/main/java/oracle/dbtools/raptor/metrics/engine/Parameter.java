package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Definition of a parameter of a job or operation, e.g. {@code <Parameter name="SID" defaultValue="0"/>}.
 * The value reaches the job's query as a bind of that name.
 */
public class Parameter {

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    private final StringProperty defaultValueProperty = new SimpleStringProperty(this, "defaultValue");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    public String getDefaultValue() {
        return defaultValueProperty.get();
    }

    public void setDefaultValue(String defaultValue) {
        defaultValueProperty.set(defaultValue);
    }

    public StringProperty defaultValueProperty() {
        return defaultValueProperty;
    }

    ParameterType createTypeObject() {
        if (getName() == null || getName().isEmpty()) {
            throw new DXException("Parameter without a name");
        }
        return new ParameterType(getName(), getDefaultValue());
    }
}
