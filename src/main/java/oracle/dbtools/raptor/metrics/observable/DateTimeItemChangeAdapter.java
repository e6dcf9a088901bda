/*
 * Copies date and time item updates into a JavaFX property, storing each value as given, null
 * included, and then calls setAvailable.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.time.LocalDateTime;

import javafx.beans.property.ObjectProperty;

/**
 * Writes the updates of a date and time item into a property.
 */
class DateTimeItemChangeAdapter extends ItemChangeAdapter<LocalDateTime> {

    private final ObjectProperty<LocalDateTime> property;

    DateTimeItemChangeAdapter(ObjectProperty<LocalDateTime> property) {
        this.property = property;
    }

    @Override
    Class<LocalDateTime> getItemClass() {
        return LocalDateTime.class;
    }

    @Override
    void onChange(long tStamp, LocalDateTime data) {
        // There is no default here, so a null value clears the property, unlike the boolean and
        // number adapters.
        property.set(data);
        setAvailable();
    }
}
