package oracle.dbtools.data.formattors;

import oracle.dbtools.data.model.Column;

/**
 * Date and timestamp columns: the value is converted on the server with the column's format
 * mask (TO_DATE or TO_TIMESTAMP[_TZ]); without a mask the session's default format applies.
 */
public class DateFormattor extends ITypeFormattor
{
  @Override
  public String formatData(Object datum, Column c)
  {
    if (datum == null || datum.toString().length() == 0)
    {
      return "NULL";
    }
    String type = c.getType() == null ? "DATE" : c.getType().toUpperCase();
    String fn = type.startsWith("TIMESTAMP") ? (type.contains("ZONE") ? "TO_TIMESTAMP_TZ" : "TO_TIMESTAMP") : "TO_DATE";
    String mask = c.getFormat();
    if (mask == null || mask.length() == 0)
    {
      return fn + "(" + quote(datum.toString()) + ")";
    }
    return fn + "(" + quote(datum.toString()) + ", " + quote(mask) + ")";
  }
}
