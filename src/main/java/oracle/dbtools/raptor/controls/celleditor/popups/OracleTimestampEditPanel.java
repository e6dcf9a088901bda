/*
 * Popup editor for oracle.sql.TIMESTAMP values: a TIMESTAMP input is wrapped in an OraTIMESTAMP
 * and handed to the base class's initValue, and getNow supplies the current timestamp.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMP;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.sql.TIMESTAMP;

public class OracleTimestampEditPanel extends OracleTemporalEditPanel {
        
    public OracleTimestampEditPanel() {
        // ALL_ON & ~TIMEZONE is 255 & ~8 = 247, so the CALENDAR, TIME and NANOS bits stay set and
        // no timezone controls are built.
        super(ALL_ON & ~TIMEZONE);
     }

    @Override
    public void setValue(Object value) {
        OraTIMESTAMP datum = null;
        // Any other input, including null, leaves datum null, so initValue falls back to the
        // current time from getNow.
        if(value instanceof TIMESTAMP) {
            datum = OraTIMESTAMP.getInstance((TIMESTAMP) value);
        }
        initValue(value, datum);
    }
    
    @Override
    protected OraTemporalDatum getNow () {
        return OraTIMESTAMP.getInstance();
    }
}
