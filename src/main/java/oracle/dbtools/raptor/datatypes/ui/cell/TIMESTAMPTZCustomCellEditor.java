/*
 * Edits TIMESTAMPTZ cells through the temporal editor. Incoming values are converted by the
 * DataType and copied into the shared datum, and outgoing values are that datum's string form.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.sql.TIMESTAMPTZ;

public class TIMESTAMPTZCustomCellEditor extends TemporalCustomCellEditor {

    public TIMESTAMPTZCustomCellEditor() {
        super(OraTIMESTAMPTZ.getInstance());
    }

    protected Object getCustomEditorValue() {
        return m_dataType.getDataValue(m_datum.getDatum()).getStringValue();
    }

    protected void setCustomEditorValue(Object obj) {
        DataValue dataValue = m_dataType.getDataValue(obj);
        // Converts the incoming object to the raw datum form before wrapping it.
        OraTIMESTAMPTZ value =
            OraTIMESTAMPTZ.getInstance((TIMESTAMPTZ) dataValue.getTypedValue(ValueType.DATUM));
        if (value == null) {
            // A null result falls back to an instance built only from the session time zone in the
            // connection's NLS settings.
            value = OraTIMESTAMPTZ.getInstance(((OracleNLSProvider) NLSProvider.getProvider(m_dataType.getDataTypeConnectionProvider().getNLSConnection())).getSessionTimeZone());
        }
        // Copied into the controller's datum in place, so the editor panel keeps working on the
        // same object.
        m_datum.replicate(value);
    }
}
