/*
 * Dialog editor for DATE values built on the temporal base editor, which holds a shared datum
 * (m_datum) for the dialog. The cell value is converted into that datum when the dialog opens and
 * read back as a string on OK.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.objects.OraDATE;
import oracle.sql.DATE;

public class DateCustomCellEditor
  extends TemporalCustomCellEditor
{
    // ---------- constructor & factory methods

    public DateCustomCellEditor
      (
      )
    {
        super(OraDATE.getInstance());
    }

    protected Object getCustomEditorValue
      (
      )
    {
        // The datum is turned back into a data value of the DATE type, and its string form becomes
        // the cell value.
        return(m_dataType.getDataValue(m_datum.getDatum()).getStringValue());
    }

    protected void setCustomEditorValue
      ( Object val
      )
    {
          OraDATE        date;
          date  = OraDATE.getInstance((DATE)m_dataType.getDataValue(val).getTypedValue(ValueType.DATUM));
          // If the cell value gives no DATE instance, a fresh default instance is used instead, so
          // the dialog always has a date to show.
          if( date == null ) {
              date   = OraDATE.getInstance();
          }
          m_datum.replicate( date );
    }
}
