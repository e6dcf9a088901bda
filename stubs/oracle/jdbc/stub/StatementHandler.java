// Stand-in for the maker's JDBC driver (not used here): an H2 statement behind OracleCallableStatement, OraclePreparedStatement or Statement.
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;

public class StatementHandler extends Delegate
{
  private final Statement h2;
  private final ConnectionHandler conn;
  private final List<String> bindNames;

  StatementHandler(Statement h2, ConnectionHandler conn, List<String> bindNames)
  {
    super(h2, h2 instanceof CallableStatement ? OracleCallableStatement.class
            : h2 instanceof PreparedStatement ? OraclePreparedStatement.class : Statement.class);
    this.h2 = h2;
    this.conn = conn;
    this.bindNames = bindNames;
  }

  @Override
  protected Object wrap(Object result)
  {
    return result instanceof ResultSet ? new ResultSetHandler((ResultSet) result, (Statement) proxy).proxy
           : result instanceof ResultSetMetaData ? new ResultSetHandler.ResultSetMetaDataHandler((ResultSetMetaData) result).proxy : result;
  }

  public Connection getConnection()
  {
    return conn.connection();
  }

  public boolean execute(String sql) throws SQLException
  {
    if (ServerStatement.takes(sql))
    {
      ServerStatement.run(conn, sql, new HashMap<>(), new HashMap<>());
      return false;
    }
    return h2.execute(SqlText.of(sql).sql);
  }

  public ResultSet executeQuery(String sql) throws SQLException
  {
    return (ResultSet) wrap(h2.executeQuery(SqlText.of(sql).sql));
  }

  public int executeUpdate(String sql) throws SQLException
  {
    if (ServerStatement.takes(sql))
    {
      ServerStatement.run(conn, sql, new HashMap<>(), new HashMap<>());
      return 0;
    }
    return h2.executeUpdate(SqlText.of(sql).sql);
  }

  public void addBatch(String sql) throws SQLException
  {
    h2.addBatch(SqlText.of(sql).sql);
  }

  /** H2 keeps all text as Unicode, so national character binds need no marking. */
  public void setFormOfUse(int parameterIndex, short formOfUse)
  {
  }

  /**
   * The string is bound with setString as an ordinary string, whereas Oracle's driver binds it as
   * a CLOB.
   */
  public void setStringForClob(int parameterIndex, String value) throws SQLException
  {
    prepared().setString(parameterIndex, value);
  }

  public void setStringAtName(String name, String value) throws SQLException
  {
    for (int i : positions(name))
    {
      prepared().setString(i, value);
    }
  }

  public void setBigDecimalAtName(String name, BigDecimal value) throws SQLException
  {
    for (int i : positions(name))
    {
      prepared().setBigDecimal(i, value);
    }
  }

  /**
   * The DATE is bound as a java.sql.Timestamp on the H2 statement, whereas Oracle's driver binds
   * it as an Oracle DATE.
   */
  public void setDATE(int parameterIndex, DATE value) throws SQLException
  {
    prepared().setTimestamp(parameterIndex, value == null ? null : value.timestampValue());
  }

  public void setTIMESTAMP(int parameterIndex, TIMESTAMP value) throws SQLException
  {
    prepared().setTimestamp(parameterIndex, value == null ? null : value.timestampValue());
  }

  public void setBfile(int parameterIndex, BFILE value) throws SQLException
  {
    prepared().setObject(parameterIndex, value == null ? null : value.toJdbc());
  }

  /** The index table comes back from the database as an SQL array. */
  public void registerIndexTableOutParameter(int parameterIndex, int maxLength, int elementType, int elementMaxLength)
    throws SQLException
  {
    ((CallableStatement) h2).registerOutParameter(parameterIndex, Types.ARRAY);
  }

  public Datum[] getOraclePlsqlIndexTable(int parameterIndex) throws SQLException
  {
    Array array = ((CallableStatement) h2).getArray(parameterIndex);
    if (array == null)
    {
      return null;
    }
    Object[] values = (Object[]) array.getArray();
    Datum[] datums = new Datum[values.length];
    for (int i = 0; i < values.length; i++)
    {
      datums[i] = Datums.of(values[i]);
    }
    return datums;
  }

  private PreparedStatement prepared()
  {
    return (PreparedStatement) h2;
  }

  private int[] positions(String name) throws SQLException
  {
    String key = name.startsWith(":") ? name.substring(1) : name;
    key = key.toUpperCase(Locale.ROOT);
    int[] found = new int[bindNames == null ? 0 : bindNames.size()];
    int count = 0;
    for (int i = 0; found.length > 0 && i < bindNames.size(); i++)
    {
      if (key.equals(bindNames.get(i)))
      {
        found[count++] = i + 1;
      }
    }
    if (count == 0)
    {
      throw new SQLException("ORA-17003: no bind named " + name);
    }
    return java.util.Arrays.copyOf(found, count);
  }
}
