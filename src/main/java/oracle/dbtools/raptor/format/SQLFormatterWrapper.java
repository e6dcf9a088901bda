/*
 * Runs a query on a named connection and prints its rows through the inherited printResultSet.
 * print(updater) looks up the connection and executes the query, through DBUtil when binds are
 * given or through a plain statement otherwise. It then takes the column names, types and sizes
 * from the result's metadata and prints every column in result set order. The result set and
 * statement are closed in a finally block, so each print runs the query again. Before the first
 * print, the wrapper reports no columns and type 0.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Rows of a query (with named binds, if given), run on a named connection when printing starts.
 * The columns are those of the query's result.
 */
public class SQLFormatterWrapper extends ResultSetFormatterWrapper
{
  private final String m_connName;
  private final String m_query;
  private final Map<String, ?> m_binds;
  private int[] m_types = new int[0];
  private Statement m_stmt;

  public SQLFormatterWrapper(String connName, String sql)
  {
    this(connName, sql, null);
  }

  /**
   * @param binds the values of the query's named binds (:NAME)
   */
  public SQLFormatterWrapper(String connName, String sql, Map<String, ?> binds)
  {
    // The superclass gets no result set, mapping, names, sizes or types; print fills these in.
    super(null, null, null, null, null, sql);
    m_connName = connName;
    m_query = sql;
    m_binds = binds;
  }

  @Override
  public Connection getConnection()
  {
    try
    {
      // Any failure of the lookup becomes null, which print turns into an IOException naming the
      // connection.
      return Connections.getInstance().getConnection(m_connName);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  @Override
  public int getDataType(int col)
  {
    return col < m_types.length ? m_types[col] : 0;
  }

  @Override
  public int print(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException
  {
    Connection conn = getConnection();
    if (conn == null)
    {
      throw new IOException(m_connName);
    }
    try
    {
      if (m_binds != null && !m_binds.isEmpty())
      {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // A null result means the bound query failed: the helper's last exception is rethrown,
        // else a SQLException carrying the query text.
        m_rs = dbUtil.executeQuery(m_query, m_binds);
        if (m_rs == null)
        {
          throw dbUtil.getLastException() != null ? dbUtil.getLastException() : new SQLException(m_query);
        }
        // The statement is kept so that close() closes it too.
        m_stmt = m_rs.getStatement();
      }
      else
      {
        m_stmt = conn.createStatement();
        m_rs = m_stmt.executeQuery(m_query);
      }
      ResultSetMetaData md = m_rs.getMetaData();
      int count = md.getColumnCount();
      List<String> names = new ArrayList<String>(count);
      int[] sizes = new int[count];
      m_types = new int[count];
      for (int i = 0; i < count; i++)
      {
        names.add(md.getColumnLabel(i + 1));
        m_types[i] = md.getColumnType(i + 1);
        // The size is the larger of the display size and the label length: display size 2 with
        // label STATUS gives 6.
        sizes[i] = Math.max(md.getColumnDisplaySize(i + 1), names.get(i).length());
      }
      setColumnNames(names);
      setColumnSizes(sizes);
      return printResultSet(m_rs, null, updater);
    }
    catch (SQLException e)
    {
      throw new IOException(e);
    }
    finally
    {
      // Runs on success and failure alike; super.close() closes the result set before the
      // statement.
      close();
    }
  }

  @Override
  public void close()
  {
    super.close();
    if (m_stmt != null)
    {
      try
      {
        m_stmt.close();
      }
      catch (SQLException e)
      {
        // already closed
      }
      m_stmt = null;
    }
  }
}
