/*
 * True while the input is within epsilon of the comparison value. With the default epsilon, 3.0
 * matches only 3.0 itself.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.value.ObservableNumberValue;

public class EqualTo extends EqualityOperatorDataObject {

    @Override
    protected BooleanBinding createBinding(ObservableNumberValue in, double comparisonValue) {
        return DoubleExpression.doubleExpression(in).isEqualTo(comparisonValue, getEpsilon());
    }
}
