package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The base class of the named definitions contained in a source (jobs, operations). This class is
 * not intended for direct use in your engine definitions.
 */
public abstract class AbstractAggregatedTypeBuilder<T extends AbstractTypeObject> extends AbstractTypeBuilder<T> {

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

    /**
     * The type takes the name, and the path "/name" within its source.
     */
    @Override
    protected void initializeTypeObject(ClassLoader loader, T typeObject) {
        if (getName() == null || getName().isEmpty()) {
            throw new DXException(getClass().getSimpleName() + " without a name");
        }
        typeObject.setName(getName());
        typeObject.setPath("/" + getName());
    }
}
