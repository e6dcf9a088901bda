// Stand-in for the maker's JDBC driver (not used here): the base of its SQL datum types; each holds the JDBC value it stands for.
package oracle.sql;

import java.sql.SQLException;
import java.util.Objects;

public abstract class Datum
{
  private final Object value;

  protected Datum(Object value)
  {
    this.value = value;
  }

  /** The plain JDBC value (String, BigDecimal, Timestamp, Blob, ...). */
  public Object toJdbc() throws SQLException
  {
    return value;
  }

  public String stringValue() throws SQLException
  {
    return value == null ? null : value.toString();
  }

  @Override
  public String toString()
  {
    return value == null ? "" : value.toString();
  }

  @Override
  public boolean equals(Object other)
  {
    return other != null && other.getClass() == getClass() && Objects.equals(value, ((Datum) other).value);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(value);
  }
}
