/*
 * True while the observed string equals the given constant exactly, with case significant; it
 * re-evaluates whenever the observed string changes.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableStringValue;

public class StringEqTo extends StringOperatorDataObject {
    @Override
    protected BooleanBinding createBinding(final ObservableStringValue value, final String constant) {
        return Bindings.equal(value, constant);
    }
}
