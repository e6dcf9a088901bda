package oracle.dbtools.raptor.metrics.panel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Facet telling a monitor how to show value changes. When granular, each changed value cell is
 * highlighted on its own.
 */
public class ChangeIndicator extends AbstractFacetObject {

    private final BooleanProperty granularProperty = new SimpleBooleanProperty(this, "granular");

    public ChangeIndicator() {
    }

    public boolean isGranular() {
        return granularProperty.get();
    }

    public void setGranular(boolean granular) {
        granularProperty.set(granular);
    }

    public BooleanProperty granularProperty() {
        return granularProperty;
    }

}
