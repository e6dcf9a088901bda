/*
 * Feeds the rows of an open JDBC result set to the formatter set on this wrapper. print() passes
 * no updater and rewraps an ExecutionException as an IOException. print(updater) hands the stored
 * result set and column mapping to printResultSet, which wraps the rows in the formatter's start()
 * and end() calls; subclasses reuse it with a result set of their own. close() closes the result
 * set and clears it, so a later print writes only start() and end().
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.util.Logger;

/**
 * Rows of an open result set. The columns are printed in the order given: printed column j is
 * result set column mapping[j] + 1, named names[j].
 */
public class ResultSetFormatterWrapper extends ResultsFormatterWrapper
{
  protected ResultSet m_rs;
  private final List<Integer> m_mapping;
  private final int[] m_sqlTypes;
  private final String m_sql;

  public ResultSetFormatterWrapper(ResultSet rs, ArrayList<Integer> mapping, List<String> names, int[] sizes, int[] sqlTypes,
    String sql)
  {
    m_rs = rs;
    m_mapping = mapping;
    m_sqlTypes = sqlTypes;
    m_sql = sql;
    setColumnNames(names);
    setColumnSizes(sizes);
  }

  @Override
  public Connection getConnection()
  {
    try
    {
      // A missing statement gives null rather than an exception, and a SQLException also gives
      // null.
      return m_rs != null && m_rs.getStatement() != null ? m_rs.getStatement().getConnection() : null;
    }
    catch (SQLException e)
    {
      return null;
    }
  }

  @Override
  public int getDataType(int col)
  {
    // A column past the type array, or no array at all, reports type 0.
    return m_sqlTypes != null && col < m_sqlTypes.length ? m_sqlTypes[col] : 0;
  }

  @Override
  public String getSQL()
  {
    return m_sql;
  }

  @Override
  public int print() throws IOException
  {
    try
    {
      return print(null);
    }
    catch (ExecutionException e)
    {
      throw new IOException(e);
    }
  }

  @Override
  public int print(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException
  {
    return printResultSet(m_rs, m_mapping, updater);
  }

  /**
   * Prints the rows of rs; mapping null prints the columns in result set order.
   */
  protected int printResultSet(ResultSet rs, List<Integer> mapping, IRaptorTaskProgressUpdater updater)
    throws IOException, ExecutionException
  {
    int rows = 0;
    m_formatter.start();
    try
    {
      if (rs != null)
      {
        try
        {
          // The count comes from the column names, so a non-null mapping needs at least that many
          // entries.
          int count = getColumnCount();
          // Checking the interrupt flag before rs.next() stops after the current row without
          // fetching one more.
          while (!isInterrupted() && rs.next())
          {
            if (updater != null)
            {
              // The updater is asked before each row; whatever it throws passes out after end()
              // has run.
              updater.checkCanProceed();
            }
            // m_rowNum is never reset and counts across prints on this wrapper; rows counts this
            // call only.
            m_rowNum++;
            rows++;
            m_formatter.startRow();
            for (int j = 0; j < count; j++)
            {
              int index = mapping != null ? mapping.get(j) : j;
              // JDBC columns are 1-based: mapping entry 2 reads result set column 3, printed at
              // position j with 2 as its model column.
              m_formatter.printColumn(rs.getObject(index + 1), j, index);
            }
            m_formatter.endRow();
          }
        }
        catch (SQLException e)
        {
          throw new IOException(e);
        }
      }
    }
    finally
    {
      // end() runs on success, failure or cancellation, so the formatter can close what start()
      // opened.
      m_formatter.end();
    }
    return rows;
  }

  @Override
  public void close()
  {
    if (m_rs != null)
    {
      try
      {
        m_rs.close();
      }
      catch (SQLException e)
      {
        Logger.fine(getClass(), e.getMessage());
      }
      // Clearing the field makes a second close() do nothing.
      m_rs = null;
    }
  }
}
