package oracle.dbtools.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A table: its name and its columns in order.
 */
public class Table
{
  private String m_tablename;
  private final List<Column> m_columns = new ArrayList<Column>();

  public String getTablename() { return m_tablename; }

  public void setTablename(String name) { m_tablename = name; }

  public void addColumn(Column c)
  {
    m_columns.add(c);
  }

  public List<Column> getColumns()
  {
    return m_columns;
  }

  void setColumns(Column[] columns)
  {
    m_columns.clear();
    if (columns != null)
    {
      for (Column c : columns)
      {
        m_columns.add(c);
      }
    }
  }
}
