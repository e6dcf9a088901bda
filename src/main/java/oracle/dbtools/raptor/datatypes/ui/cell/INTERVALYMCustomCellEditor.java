/*
 * Dialog editor for year-to-month interval values built on the interval base editor, which holds a
 * shared datum (m_datum). The cell value is loaded into the datum when the dialog opens and
 * returned as a string on OK.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALYM;
import oracle.sql.INTERVALYM;

public class INTERVALYMCustomCellEditor
  extends IntervalCustomCellEditor
{
    // ---------- constructor & factory methods

    public INTERVALYMCustomCellEditor
      (
      )
    {
        super(OraINTERVALYM.getInstance());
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
          OraINTERVALYM        ym;
          ym  = OraINTERVALYM.getInstance((INTERVALYM)m_dataType.getDataValue(val).getTypedValue(ValueType.DATUM));
          // If the cell value gives no instance, a default one is used, and its contents are
          // copied into the existing datum rather than replacing the datum.
          if( ym == null ) {
              ym   = OraINTERVALYM.getInstance();
          }
          m_datum.replicate( ym );
    }
}
