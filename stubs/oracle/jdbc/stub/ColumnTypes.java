// Stand-in for the maker's JDBC driver (not used here): the Oracle type code and name that the driver reports for a column of an H2 result, and the Oracle text of H2's interval values.
package oracle.jdbc.stub;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.api.Interval;

final class ColumnTypes
{
  /** The driver's own codes (OracleTypes) for the types JDBC has none for. */
  static final int TIMESTAMPTZ = -101;
  static final int INTERVALYM = -103;
  static final int INTERVALDS = -104;
  static final int BINARY_FLOAT = 100;
  static final int BINARY_DOUBLE = 101;

  private ColumnTypes()
  {
  }

  /** The Oracle name of the column's type: DATE for H2's TIMESTAMP(0) (Oracle mode keeps DATE so), NUMBER, VARCHAR2, ... */
  static String name(ResultSetMetaData h2, int column) throws SQLException
  {
    String type = String.valueOf(h2.getColumnTypeName(column));
    switch (type)
    {
      case "TIMESTAMP":
        return h2.getScale(column) == 0 ? "DATE" : type;
      case "CHARACTER VARYING":
        return "VARCHAR2";
      case "CHARACTER":
        return "CHAR";
      case "NUMERIC":
      case "DECIMAL":
      case "DECFLOAT":
      case "INTEGER":
      case "BIGINT":
      case "SMALLINT":
      case "TINYINT":
        return "NUMBER";
      case "DOUBLE PRECISION":
        return "BINARY_DOUBLE";
      case "REAL":
        return "BINARY_FLOAT";
      case "CHARACTER LARGE OBJECT":
        return "CLOB";
      case "BINARY LARGE OBJECT":
        return "BLOB";
      case "BINARY VARYING":
      case "BINARY":
        return "RAW";
      default:
        return !type.startsWith("INTERVAL") ? type : isYearToMonth(type) ? "INTERVALYM" : "INTERVALDS";
    }
  }

  /** The code the Oracle driver reports for that type (java.sql.Types, or its own for time zones and intervals). */
  static int code(ResultSetMetaData h2, int column) throws SQLException
  {
    switch (name(h2, column))
    {
      case "DATE":
        return Types.DATE;
      case "TIMESTAMP WITH TIME ZONE":
        return TIMESTAMPTZ;
      case "INTERVALYM":
        return INTERVALYM;
      case "INTERVALDS":
        return INTERVALDS;
      case "NUMBER":
        return Types.NUMERIC;
      case "VARCHAR2":
        return Types.VARCHAR;
      case "BINARY_DOUBLE":
        return BINARY_DOUBLE;
      case "BINARY_FLOAT":
        return BINARY_FLOAT;
      case "RAW":
        return Types.VARBINARY;
      default:
        return h2.getColumnType(column);
    }
  }

  static boolean isYearToMonth(String h2TypeName)
  {
    return h2TypeName.contains("MONTH") || h2TypeName.equals("INTERVAL YEAR");
  }

  /**
   * An interval as Oracle writes it: the sign, the leading field padded to the leading precision,
   * then "-MM", or " HH:MI:SS" and the fraction to the fractional precision ("+02 03:04:05.500000").
   */
  static String intervalText(Interval value, int leadingPrecision, int fractionalPrecision)
  {
    int lead = leadingPrecision > 0 && leadingPrecision <= 9 ? leadingPrecision : 2;
    StringBuilder s = new StringBuilder(value.isNegative() ? "-" : "+");
    if (isYearToMonth("INTERVAL " + value.getQualifier()))
    {
      return s.append(pad(Math.abs(value.getYears()), lead)).append('-').append(pad(Math.abs(value.getMonths()), 2)).toString();
    }
    s.append(pad(Math.abs(value.getDays()), lead)).append(' ').append(pad(Math.abs(value.getHours()), 2)).append(':')
     .append(pad(Math.abs(value.getMinutes()), 2)).append(':').append(pad(Math.abs(value.getSeconds()), 2));
    int digits = fractionalPrecision >= 0 && fractionalPrecision <= 9 ? fractionalPrecision : 6;
    if (digits > 0)
    {
      s.append('.').append(pad(Math.abs(value.getNanosOfSecond()), 9), 0, digits);
    }
    return s.toString();
  }

  private static String pad(long value, int digits)
  {
    StringBuilder s = new StringBuilder(Long.toString(value));
    while (s.length() < digits)
    {
      s.insert(0, '0');
    }
    return s.toString();
  }
}
