package oracle.dbtools.raptor.controls.celleditor.popups;

import java.sql.Connection;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.sql.TIMESTAMPTZ;

/**
 * <code>OracleTIMESTAMPTZEditPanel</code> provides the JDeveloper database edit
 * panel component for the editing of <code>oracle.sql.TIMESTAMPTZ</code> datums
 * within datagrids and forms.
 */
public class OracleTIMESTAMPTZEditPanel extends OracleTemporalEditPanel
{
    /**
     * Instantiates a new <code>OracleTIMESTAMPTZEditPanel</code> instance.
     */
    public OracleTIMESTAMPTZEditPanel()
    {
        this(255);
    }

    /**
     * Instantiates a new <code>OracleTIMESTAMPTZEditPanel</code> instance.
     */
    protected OracleTIMESTAMPTZEditPanel(int datumType)
    {
        super(datumType);
    }

    /**
     * Sets the initial value of the edit panel, which will be presented for
     * editing.
     */
    public void setValue(Object value)
    {
        OraTIMESTAMPTZ initValue = null;
        // Only TIMESTAMPTZ is converted. Any other value, including null, passes a null datum
        // while the original object is still handed to initValue.
        if (value instanceof TIMESTAMPTZ)
            initValue = OraTIMESTAMPTZ.getInstance((TIMESTAMPTZ)value);

        initValue(value, initValue);
    }

    /**
     * Gets a temporal instance that holds the current date and time.
     */
    protected OraTemporalDatum getNow()
    {
        // use the current time in the session's timezone

        OraTIMESTAMPTZ now = null;
        Connection con = getConnection();
        // Without a connection there is no session time zone, so the local time is used instead.
        if (con != null)
            now = OraTIMESTAMPTZ.getInstance(NLSUtils.getSessionTimeZone(con));
        else
        {
            // no connection, so use the local time

            now = OraTIMESTAMPTZ.getInstance();
        }
        return now;
    }
}
