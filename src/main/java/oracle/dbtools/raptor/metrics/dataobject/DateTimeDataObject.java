package oracle.dbtools.raptor.metrics.dataobject;

import java.time.LocalDateTime;

import javafx.beans.value.ObservableObjectValue;

/**
 * A data object with a date and time value.
 */
public interface DateTimeDataObject extends DataObject {

    @Override
    ObservableObjectValue<LocalDateTime> getObservable();
}
