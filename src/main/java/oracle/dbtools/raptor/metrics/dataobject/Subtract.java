/*
 * Live difference of two children: the left value minus the right, recomputed whenever either
 * changes.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableNumberValue;

public class Subtract extends BinaryArithmeticDataObject {

    @Override
    protected ObservableNumberValue createObservable() {
        return Bindings.subtract(getLeft().getObservable(), getRight().getObservable());
    }
}
