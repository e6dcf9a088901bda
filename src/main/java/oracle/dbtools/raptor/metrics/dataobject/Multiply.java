/*
 * Builds the product of all items as one live number binding.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableNumberValue;

public class Multiply extends CollectionArithmeticDataObject {

    @Override
    protected ObservableNumberValue createObservable() {
        // Left fold over the items in order: items a, b, c give (a*b)*c, one item gives its own
        // observable, and an empty list returns null.
        ObservableNumberValue observable = null;
        for (NumberDataObject dobj : getItems()) {
            if (observable == null) {
                observable = dobj.getObservable();
            } else {
                observable = Bindings.multiply(observable, dobj.getObservable());
            }
        }
        return observable;
    }
}
