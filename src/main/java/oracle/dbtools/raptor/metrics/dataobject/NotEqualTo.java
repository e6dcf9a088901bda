/*
 * True while the observed number, read as a double, differs from the threshold by more than the
 * inherited epsilon, so near-equal values count as equal.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ObservableNumberValue;

public class NotEqualTo extends EqualityOperatorDataObject {

    @Override
    protected BooleanBinding createBinding(final ObservableNumberValue value, final double threshold) {
        return DoubleExpression.doubleExpression(value).isNotEqualTo(threshold, getEpsilon());
    }

}
