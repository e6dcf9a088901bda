package oracle.dbtools.raptor.controls.celleditor.popups;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.sql.INTERVALDS;

/**
 * <code>OracleINTERVALDSEditPanel</code> provides the JDeveloper database edit
 * panel component for the editing of <code>oracle.sql.INTERVALDS</code> datums
 * within datagrids and forms.
 */
public class OracleINTERVALDSEditPanel extends OracleIntervalEditPanel
{
    /**
     * Instantiates a new <code>OracleINTERVALDSEditPanel</code> instance.
     */
    public OracleINTERVALDSEditPanel()
    {
        super();
    }

    /**
     * Sets the initial value of the editor panel, which will be presented for
     * editing.
     */
    public void setValue(Object value)
    {
        OraINTERVALDS initValue = null;
        // Only INTERVALDS is converted. Any other value, including null, starts the editor at
        // getZero() while the original object is kept as the initial value.
        if (value instanceof INTERVALDS)
            initValue = OraINTERVALDS.getInstance((INTERVALDS)value);
        initValue(value, initValue);
    }

    /**
     * Gets an interval instance that represents zero length.
     */
    protected OraIntervalDatum getZero()
    {
        // Called from the base class field initializer, before this subclass's own fields are set,
        // so it must not rely on instance state.
        return OraINTERVALDS.getInstance();
    }
}
