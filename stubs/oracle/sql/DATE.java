// Stand-in for the maker's JDBC driver (not used here): a DATE datum (date and time to the second).
package oracle.sql;

import java.sql.Timestamp;

public class DATE extends Datum
{
  public DATE(Timestamp value)
  {
    super(new Timestamp(value.getTime() / 1000 * 1000));
  }

  public Timestamp timestampValue()
  {
    try
    {
      return (Timestamp) toJdbc();
    }
    catch (java.sql.SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String stringValue()
  {
    String s = timestampValue().toString();
    return s.substring(0, s.indexOf('.'));
  }

  @Override
  public String toString()
  {
    return stringValue();
  }
}
