package oracle.dbtools.data.formattors;

import oracle.dbtools.data.model.Column;

/**
 * Character columns: the value as a quoted SQL string literal, an empty value as NULL.
 */
public class CharFormattor extends ITypeFormattor
{
  @Override
  public String formatData(Object datum, Column c)
  {
    if (datum == null || datum.toString().length() == 0)
    {
      return "NULL";
    }
    return quote(datum.toString());
  }
}
