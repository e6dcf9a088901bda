// Stand-in for the maker's JDBC driver (not used here): an H2 result set behind OracleResultSet, reading columns as oracle.sql datums.
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleResultSetMetaData;
import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;

public class ResultSetHandler extends Delegate
{
  private final ResultSet h2;
  private final Statement statement;

  /** statement: the wrapped statement that made it, or null to report H2's own. */
  ResultSetHandler(ResultSet h2, Statement statement)
  {
    super(h2, OracleResultSet.class);
    this.h2 = h2;
    this.statement = statement;
  }

  public Statement getStatement() throws SQLException
  {
    return statement != null ? statement : h2.getStatement();
  }

  public ResultSetMetaData getMetaData() throws SQLException
  {
    return (ResultSetMetaData) new ResultSetMetaDataHandler(h2.getMetaData()).proxy;
  }

  public Object getOracleObject(int columnIndex) throws SQLException
  {
    return Datums.read(h2, columnIndex);
  }

  /** An interval as the Oracle driver writes it (+02 03:04:05.500000), a number in plain digits (10, not 1E+1); anything else as H2 does. */
  public String getString(int columnIndex) throws SQLException
  {
    Object value = getObject(columnIndex);
    return value instanceof INTERVALDS || value instanceof INTERVALYM || value instanceof BigDecimal ? value.toString() : h2.getString(columnIndex);
  }

  public Object getObject(String columnLabel) throws SQLException
  {
    return getObject(h2.findColumn(columnLabel));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    Object value = getObject(columnIndex);
    return value instanceof BigDecimal ? (BigDecimal) value : h2.getBigDecimal(columnIndex);
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException
  {
    return getBigDecimal(h2.findColumn(columnLabel));
  }

  public String getString(String columnLabel) throws SQLException
  {
    return getString(h2.findColumn(columnLabel));
  }

  /**
   * An interval as the Oracle driver hands it (oracle.sql.INTERVALDS, INTERVALYM), a number too (H2 keeps an unconstrained
   * NUMBER's 10 as 1E+1, the driver gives 10); anything else as H2 does.
   */
  public Object getObject(int columnIndex) throws SQLException
  {
    Object value = h2.getMetaData().getColumnType(columnIndex) == Types.OTHER ? Datums.read(h2, columnIndex) : null;
    if (value instanceof INTERVALDS || value instanceof INTERVALYM)
    {
      return value;
    }
    value = h2.getObject(columnIndex);
    return value instanceof BigDecimal && ((BigDecimal) value).scale() < 0 ? ((BigDecimal) value).setScale(0) : value;
  }

  public DATE getDATE(int columnIndex) throws SQLException
  {
    Timestamp t = h2.getTimestamp(columnIndex);
    return t == null ? null : new DATE(t);
  }

  public TIMESTAMP getTIMESTAMP(int columnIndex) throws SQLException
  {
    Timestamp t = h2.getTimestamp(columnIndex);
    return t == null ? null : new TIMESTAMP(t);
  }

  public OPAQUE getOPAQUE(int columnIndex) throws SQLException
  {
    String s = h2.getString(columnIndex);
    return s == null ? null : new OPAQUE(s);
  }

  /** H2 keeps no BFILE columns: SQL NULL reads as null, anything else is not a BFILE. */
  public BFILE getBFILE(int columnIndex) throws SQLException
  {
    if (h2.getObject(columnIndex) == null)
    {
      return null;
    }
    throw new SQLException("ORA-17004: Invalid column type: column " + columnIndex + " is not a BFILE");
  }

  /** H2's result set metadata behind OracleResultSetMetaData, with the types named and numbered as Oracle's. */
  public static class ResultSetMetaDataHandler extends Delegate
  {
    private final ResultSetMetaData h2;

    ResultSetMetaDataHandler(ResultSetMetaData h2)
    {
      super(h2, OracleResultSetMetaData.class);
      this.h2 = h2;
    }

    public boolean isNCHAR(int column) throws SQLException
    {
      String type = h2.getColumnTypeName(column);
      return type != null && type.startsWith("NATIONAL");
    }

    public int getColumnType(int column) throws SQLException
    {
      return ColumnTypes.code(h2, column);
    }

    public String getColumnTypeName(int column) throws SQLException
    {
      return ColumnTypes.name(h2, column);
    }

    /** H2's label, without the calls that OracleSyntax put around the operands of ||. */
    public String getColumnLabel(int column) throws SQLException
    {
      return OracleSyntax.withoutConcatText(h2.getColumnLabel(column));
    }

    public String getColumnName(int column) throws SQLException
    {
      return OracleSyntax.withoutConcatText(h2.getColumnName(column));
    }
  }
}
