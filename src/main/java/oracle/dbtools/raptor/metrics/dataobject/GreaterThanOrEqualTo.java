/*
 * True while the observed number, read as a double, is above or exactly equal to the given
 * threshold, re-evaluated whenever the number changes.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ObservableNumberValue;

public class GreaterThanOrEqualTo extends RelationalOperatorDataObject {

    @Override
    protected BooleanBinding createBinding(final ObservableNumberValue value, final double threshold) {
        return DoubleExpression.doubleExpression(value).greaterThanOrEqualTo(threshold);
    }
}
