package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;

/**
 * Feeds the rows of one source to its formatter: print() calls the formatter's start, then
 * startRow, printColumn for each column and endRow for each row, then end. The column names and
 * sizes are given in the order the columns are printed.
 */
public abstract class ResultsFormatterWrapper implements IResultsFormatterWrapper
{
  protected ResultsFormatter m_formatter;
  protected int m_rowNum;
  private List<String> m_columnNames = new ArrayList<String>();
  private int[] m_columnSizes = new int[0];
  private volatile boolean m_interrupted;

  public void setFormatter(ResultsFormatter formatter)
  {
    m_formatter = formatter;
  }

  public ResultsFormatter getFormatter()
  {
    return m_formatter;
  }

  public void setColumnNames(List<String> names)
  {
    m_columnNames = names != null ? names : new ArrayList<String>();
  }

  public List<String> getColumnNames()
  {
    return m_columnNames;
  }

  public void setColumnSizes(int[] sizes)
  {
    m_columnSizes = sizes != null ? sizes : new int[0];
  }

  public int getColumnCount()
  {
    return m_columnNames.size();
  }

  public String getColumnName(int col)
  {
    return m_columnNames.get(col);
  }

  public int getColumnSize(int col)
  {
    return col < m_columnSizes.length ? m_columnSizes[col] : 0;
  }

  public int getRowNum()
  {
    return m_rowNum;
  }

  /**
   * Asks a running print() to stop after the current row.
   */
  public void interrupt()
  {
    m_interrupted = true;
  }

  public boolean isInterrupted()
  {
    return m_interrupted;
  }

  /**
   * @return the connection the rows come from, or null
   */
  public abstract Connection getConnection();

  public abstract int getDataType(int col);

  /**
   * @return the query behind the rows, or null when there is none
   */
  public String getSQL()
  {
    return null;
  }

  /**
   * Prints every row through the formatter.
   *
   * @return the number of rows
   */
  public abstract int print() throws IOException;

  /**
   * As print(), checking with the updater before each row whether the task may go on.
   */
  public abstract int print(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException;

  /**
   * Releases what the source holds open.
   */
  public void close()
  {
  }
}
