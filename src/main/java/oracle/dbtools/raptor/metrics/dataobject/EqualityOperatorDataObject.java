/*
 * Adds an epsilon tolerance to relational comparisons, for subclasses that test equality.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

public abstract class EqualityOperatorDataObject extends RelationalOperatorDataObject {

    /**
     * Defaults to Double.MIN_VALUE, the smallest positive double, so comparisons are in effect
     * exact until a larger tolerance is set.
     */
    private final DoubleProperty epsilonProperty = new SimpleDoubleProperty(this, "epsilon", Double.MIN_VALUE);
    public double getEpsilon() {
        return epsilonProperty.get();
    }
    public void setEpsilon(double epsilon) {
        epsilonProperty.set(epsilon);
    }
    public DoubleProperty epsilonProperty() {
        return epsilonProperty;
    }
}
