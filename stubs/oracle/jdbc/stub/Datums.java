// Stand-in for the maker's JDBC driver (not used here): reads H2 values as the oracle.sql datums the Oracle driver would return.
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.OffsetDateTime;

import org.h2.api.Interval;

import oracle.sql.BLOB;
import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

final class Datums
{
  private Datums()
  {
  }

  /** One column of the current row, or null for SQL NULL; LOBs other than BLOB, binary data and cursors come as JDBC gives them. */
  static Object read(ResultSet rs, int column) throws SQLException
  {
    ResultSetMetaData meta = rs.getMetaData();
    int type = meta.getColumnType(column);
    Object value;
    switch (type)
    {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
        value = rs.getString(column);
        return value == null ? null : new CHAR((String) value);
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        value = rs.getBigDecimal(column);
        return value == null ? null : new NUMBER((BigDecimal) value);
      case Types.DATE:
      case Types.TIMESTAMP:
        // Oracle's DATE is H2's TIMESTAMP(0) in Oracle mode.
        value = rs.getTimestamp(column);
        if (value == null)
        {
          return null;
        }
        return type == Types.DATE || meta.getScale(column) == 0 ? new DATE((Timestamp) value) : new TIMESTAMP((Timestamp) value);
      case Types.TIMESTAMP_WITH_TIMEZONE:
        value = rs.getObject(column, OffsetDateTime.class);
        return value == null ? null : new TIMESTAMPTZ((OffsetDateTime) value);
      case Types.BLOB:
        value = rs.getBlob(column);
        return value == null ? null : new BLOB((Blob) value);
      default:
        value = rs.getObject(column);
        if (value instanceof ResultSet)
        {
          return new ResultSetHandler((ResultSet) value, null).proxy;
        }
        String name = meta.getColumnTypeName(column);
        if (value instanceof Interval)
        {
          // the text the Oracle driver gives, e.g. +02 03:04:05.500000
          String text = ColumnTypes.intervalText((Interval) value, meta.getPrecision(column), meta.getScale(column));
          return ColumnTypes.isYearToMonth(name) ? new INTERVALYM(text) : new INTERVALDS(text);
        }
        return value;
    }
  }

  /** A value read outside a result set (e.g. an array element). */
  static Datum of(Object value)
  {
    if (value == null)
    {
      return null;
    }
    if (value instanceof Number)
    {
      return new NUMBER(new BigDecimal(value.toString()));
    }
    if (value instanceof Timestamp)
    {
      return new TIMESTAMP((Timestamp) value);
    }
    return new CHAR(value.toString());
  }
}
