package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPLTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.sql.TIMESTAMPLTZ;

/**
 * <code>OracleTIMESTAMPLTZEditPanel</code> provides the JDeveloper database edit
 * panel component for the editing of <code>oracle.sql.TIMESTAMPLTZ</code>
 * datums within datagrids and forms.
 */
public class OracleTIMESTAMPLTZEditPanel extends OracleTIMESTAMPTZEditPanel
{
    /**
     * Instantiates a new <code>OracleTIMESTAMPLTZEditPanel</code> instance.
     */
    public OracleTIMESTAMPLTZEditPanel()
    {
        super(255);
    }

    /**
     * Sets the initial value of the edit panel, which will be presented for
     * editing.
     */
    public void setValue(Object value)
    {
        OraTIMESTAMPLTZ initValue = null;
        if (value instanceof TIMESTAMPLTZ)
        {
            // The value is built against the database time zone and then given the session time
            // zone; both are read from the current connection.
            initValue =
                OraTIMESTAMPLTZ.getInstance(
                    (TIMESTAMPLTZ)value, NLSUtils.getDatabaseTimeZone(
                        getConnection()));
            initValue.setSessionTimeZone(
                NLSUtils.getSessionTimeZone(
                    getConnection()));
        }
        initValue(value, initValue);
    }

    /**
     * Gets a temporal instance that holds the current date and time.
     */
    protected OraTemporalDatum getNow()
    {
        // use the current time in the session's timezone

        OraTIMESTAMPLTZ now = null;
        Connection con = getConnection();
        if (con != null)
        {
            // Uses the same two zones as setValue, so a generated current time matches how loaded
            // values are shown.
            now = OraTIMESTAMPLTZ.getInstance(NLSUtils.getDatabaseTimeZone(con));
            now.setSessionTimeZone(NLSUtils.getSessionTimeZone(con));
        }
        else
        {
            // no connection, so use the local time

            now = OraTIMESTAMPLTZ.getInstance();
        }
        return now;
    }
}
