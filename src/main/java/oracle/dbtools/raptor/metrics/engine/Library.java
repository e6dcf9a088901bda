/*
 * Holds a library's name and text as JavaFX string properties, with getters and setters that
 * delegate to them, so bindings and listeners also see changes made through the setters.
 */
package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Library {
    /**
     * Both properties start with no value until set.
     */
    private final StringProperty nameProperty = new SimpleStringProperty();
    private final StringProperty textProperty = new SimpleStringProperty();

    public String getName() {
        return nameProperty.get();
    }

    public void setName(final String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    public String getText() {
        return textProperty.get();
    }

    public void setText(final String text) {
        textProperty.set(text);
    }

    public StringProperty textProperty() {
        return textProperty;
    }
}
