package oracle.dbtools.raptor.controls.celleditor.popups;

import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.sql.DATE;

/**
 * <code>OracleDateTimeEditPanel</code> provides the JDeveloper database edit panel
 * component for the editing of <code>oracle.sql.DATE</code> datums within
 * datagrids and forms.
 */
public class OracleDateTimeEditPanel extends OracleTemporalEditPanel
{
    /**
     * Instantiates a new <code>OracleDateTimeEditPanel</code> instance.
     */
    public OracleDateTimeEditPanel()
    {
        super(243);
    }

    /**
     * Sets the initial value of the edit panel, which will be presented for
     * editing.
     */
    public void setValue(Object value)
    {
        OraDATE initValue = null;
        // Only oracle.sql.DATE is converted. Any other value, including null, passes a null datum
        // while the original object is still handed to initValue.
        if (value instanceof DATE)
            initValue = OraDATE.getInstance((DATE)value);
        initValue(value, initValue);
    }

    /**
     * Gets a temporal instance that holds the current date and time.
     */
    protected OraTemporalDatum getNow()
    {
        // DATE carries no time zone, so unlike the timestamp panels no connection is consulted.
        return OraDATE.getInstance();
    }
}
