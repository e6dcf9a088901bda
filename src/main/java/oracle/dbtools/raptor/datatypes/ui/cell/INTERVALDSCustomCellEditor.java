/*
 * Dialog editor for day-to-second interval values built on the interval base editor, which holds a
 * shared datum (m_datum). The cell value is loaded into the datum when the dialog opens and
 * returned as a string on OK.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.sql.INTERVALDS;

public class INTERVALDSCustomCellEditor
  extends IntervalCustomCellEditor
{
    // ---------- constructor & factory methods

    public INTERVALDSCustomCellEditor
      (
      )
    {
        super(OraINTERVALDS.getInstance());
    }

    protected Object getCustomEditorValue
      (
      )
    {
        // The datum is turned back into a data value of this interval type, and its string form is
        // what the cell receives.
        return(m_dataType.getDataValue(m_datum.getDatum()).getStringValue());
    }

    protected void setCustomEditorValue
      ( Object val
      )
    {
          OraINTERVALDS        ds;
          ds  = OraINTERVALDS.getInstance((INTERVALDS)m_dataType.getDataValue(val).getTypedValue(ValueType.DATUM));
          // If the cell value gives no instance, a default one is used, and its contents are
          // copied into the existing datum rather than replacing the datum.
          if( ds == null ) {
              ds   = OraINTERVALDS.getInstance();
          }
          m_datum.replicate( ds );
    }
}
