/*
 * Divides the left operand's value by the right's. A double division by zero gives infinity or
 * NaN, which whenNaN can replace.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableNumberValue;

public class Divide extends BinaryArithmeticDataObject {

    @Override
    protected ObservableNumberValue createObservable() {
        return Bindings.divide(getLeft().getObservable(), getRight().getObservable());
    }
}
