package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.BooleanProperty;

/**
 * Writes the updates of a boolean item into a property; a missing value reads as false.
 */
class BooleanItemChangeAdapter extends ItemChangeAdapter<Boolean> {

    private final BooleanProperty property;

    BooleanItemChangeAdapter(BooleanProperty property) {
        this.property = property;
    }

    @Override
    Class<Boolean> getItemClass() {
        return Boolean.class;
    }

    @Override
    void onChange(long tStamp, Boolean data) {
        property.set(data != null && data);
        setAvailable();
    }
}
