/*
 * Edits TIMESTAMP cells through the temporal editor, converting incoming values with the DataType
 * and copying them into the shared datum.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMP;
import oracle.sql.TIMESTAMP;

public class TimestampCustomCellEditor extends TemporalCustomCellEditor {

    public TimestampCustomCellEditor() {
        super(OraTIMESTAMP.getInstance());
    }

    protected Object getCustomEditorValue() {
        return m_dataType.getDataValue(m_datum.getDatum()).getStringValue();
    }

    protected void setCustomEditorValue(Object obj) {
        DataValue dataValue = m_dataType.getDataValue(obj);
        // Converts the incoming object to its raw datum form, then wraps it in an OraTIMESTAMP.
        OraTIMESTAMP value = OraTIMESTAMP.getInstance((TIMESTAMP) dataValue.getTypedValue(ValueType.DATUM));
        if (value == null) {
            // A null result falls back to a default instance, so replicate always receives a
            // value.
            value = OraTIMESTAMP.getInstance();
        }
        m_datum.replicate(value);
    }
}
