/*
 * Copies text item updates into a StringProperty, storing each value as given, null included, and
 * then calls setAvailable.
 */
package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.StringProperty;

/**
 * Writes the updates of a text item into a property.
 */
class StringItemChangeAdapter extends ItemChangeAdapter<String> {

    private final StringProperty property;

    StringItemChangeAdapter(StringProperty property) {
        this.property = property;
    }

    /**
     * Reports String as the class of the change objects this adapter accepts.
     */
    @Override
    Class<String> getItemClass() {
        return String.class;
    }

    @Override
    void onChange(long tStamp, String data) {
        property.set(data);
        setAvailable();
    }
}
