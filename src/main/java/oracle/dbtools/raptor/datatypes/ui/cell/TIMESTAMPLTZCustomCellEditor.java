/*
 * Edits TIMESTAMPLTZ cells through the temporal editor. It renders the shared datum as a string
 * through the DataType and loads incoming values into that datum, attaching the database and
 * session time zones taken from the connection's NLS settings.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPLTZ;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.sql.TIMESTAMPLTZ;

public class TIMESTAMPLTZCustomCellEditor extends TemporalCustomCellEditor {

    public TIMESTAMPLTZCustomCellEditor() {
        super(OraTIMESTAMPLTZ.getInstance());
    }

    protected Object getCustomEditorValue() {
        // Goes through the DataType, so the text follows its string formatting of the datum.
        return m_dataType.getDataValue(m_datum.getDatum()).getStringValue();
    }

    protected void setCustomEditorValue(Object obj) {
        DataValue dataValue = m_dataType.getDataValue(obj);
        OracleNLSProvider oracleNLSProvider = 
                 (OracleNLSProvider)NLSProvider.getProvider(m_dataType.getDataTypeConnectionProvider().getNLSConnection());
        // The database time zone is attached when the datum is built. A null result falls back to
        // an instance built from that zone alone, and the session time zone is then set on
        // whichever instance was produced.
        OraTIMESTAMPLTZ value = OraTIMESTAMPLTZ.getInstance((TIMESTAMPLTZ) dataValue.getTypedValue(ValueType.DATUM),
                                                                                                    oracleNLSProvider.getDatabaseTimeZone());
        if (value == null) {
            value = OraTIMESTAMPLTZ.getInstance(oracleNLSProvider.getDatabaseTimeZone());
        }
        if (value != null) {
            value.setSessionTimeZone(oracleNLSProvider.getSessionTimeZone());
        }
        // Copied into the datum the controller edits, rather than replacing the field.
        m_datum.replicate(value);
    }

}
