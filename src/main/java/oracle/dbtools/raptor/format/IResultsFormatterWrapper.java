package oracle.dbtools.raptor.format;

/**
 * A source of rows for a formatter: a result set, a SQL query or a grid.
 */
public interface IResultsFormatterWrapper
{
  int getColumnCount();

  String getColumnName(int col);

  int getColumnSize(int col);

  /**
   * @return the java.sql.Types code of the column
   */
  int getDataType(int col);

  /**
   * @return the number of rows printed so far
   */
  int getRowNum();

  void close();
}
