package oracle.dbtools.raptor.controls.celleditor.popups;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALYM;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.sql.INTERVALYM;

/**
 * <code>OracleINTERVALYMEditPanel</code> provides the JDeveloper database edit
 * panel component for the editing of <code>oracle.sql.INTERVALYM</code> datums
 * within datagrids and forms.
 */
public class OracleINTERVALYMEditPanel extends OracleIntervalEditPanel
{
    /**
     * Instantiates a new <code>OracleINTERVALYMEditPanel</code> instance.
     */
    public OracleINTERVALYMEditPanel()
    {
        super();
    }

    /**
     * Sets the initial value of the editor panel, which will be presented for
     * editing.
     */
    public void setValue(Object value)
    {
        OraINTERVALYM initValue = null;
        // Only INTERVALYM is converted. Any other value, including null, starts the editor at
        // getZero() while the original object is kept as the initial value.
        if (value instanceof INTERVALYM)
            initValue = OraINTERVALYM.getInstance((INTERVALYM)value);
        initValue(value, initValue);
    }

    /**
     * Gets an interval instance that represents zero length.
     */
    protected OraIntervalDatum getZero()
    {
        // Called from the base class field initializer, before this subclass's own fields are set,
        // so it must not rely on instance state.
        return OraINTERVALYM.getInstance();
    }
}
