// Stand-in for the maker's JDBC driver (not used here): a number datum.
package oracle.sql;

import java.math.BigDecimal;

public class NUMBER extends Datum
{
  public NUMBER(BigDecimal value)
  {
    super(value);
  }

  public int intValue() throws java.sql.SQLException
  {
    return value().intValue();
  }

  public BigDecimal bigDecimalValue()
  {
    return value();
  }

  @Override
  public String stringValue()
  {
    return value().toPlainString();
  }

  @Override
  public String toString()
  {
    return stringValue();
  }

  private BigDecimal value()
  {
    try
    {
      return (BigDecimal) toJdbc();
    }
    catch (java.sql.SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
