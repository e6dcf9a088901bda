package oracle.dbtools.raptor.controls.grid;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * A table model over the result of a query: its SQL (with the grid's filters and sort), binds,
 * connection and result columns.
 */
public interface IResultSetTableModel extends TableModel
{
  String getConnectionName();

  /**
   * @return the query the grid runs, with its filters and sort applied
   */
  String getModifiedSql();

  List<?> getBindList();

  void setBindList(List<?> bindList);

  Map<String, ?> getBindMap();

  void setBindMap(Map<String, ?> bindMap);

  ResultSetMetaData getResultSetMetaData() throws SQLException;

  int getColumnSqlType(int columnIndex);

  boolean isVerticalDisplay();

  boolean isNewGrid();

  /**
   * Fetches every remaining row.
   *
   * @param inBackground whether the rows are fetched by a background task
   */
  void fetchAllRows(boolean inBackground);

  /**
   * Releases the result and the rows.
   */
  void closeModel();
}
