/*
 * True while the observed number, read as a double, is strictly above the given threshold; it
 * re-evaluates whenever that number changes.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ObservableNumberValue;

public class GreaterThan extends RelationalOperatorDataObject {

    @Override
    protected BooleanBinding createBinding(final ObservableNumberValue value, final double threshold) {
        return DoubleExpression.doubleExpression(value).greaterThan(threshold);
    }
}
