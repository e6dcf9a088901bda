package oracle.dbtools.data.formattors;

import oracle.dbtools.data.model.Column;

/**
 * Number columns: the value is written as it stands, an empty value as NULL.
 */
public class NumberFormattor extends ITypeFormattor
{
  @Override
  public String formatData(Object datum, Column c)
  {
    if (datum == null || datum.toString().trim().length() == 0)
    {
      return "NULL";
    }
    return datum.toString().trim();
  }
}
