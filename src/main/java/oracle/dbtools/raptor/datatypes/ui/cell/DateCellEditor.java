/*
 * Inline editor for DATE cells, showing the date-time editor component from a TemporalController
 * built for the DATE type.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraDATE;

public class DateCellEditor
  extends BaseCellEditor
{
    public final static String  FORMAT_STRING   = "yyyy-MM-dd HH:mm:ss";

    public DateCellEditor()
    {
          super( new TemporalController(OraDATE.getInstance(),true,null).getDateTimeEditor());
    }
}
