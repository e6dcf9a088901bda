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

  /**
   * @return the first column of that name (case as given), or null
   */
  public Column getColumnByName(String name)
  {
    for (Column c : m_columns)
    {
      if (c.getName() != null && c.getName().equals(name))
      {
        return c;
      }
    }
    return null;
  }

  /**
   * @return the first column fed by the source field of that name, or null
   */
  public Column getSrcColName(String sourceName)
  {
    for (Column c : m_columns)
    {
      if (c.getSourceColumnName() != null && c.getSourceColumnName().equals(sourceName))
      {
        return c;
      }
    }
    return null;
  }

  /**
   * @return the column at that position, or null when there is none
   */
  public Column getColumnByIndex(int index)
  {
    return index >= 0 && index < m_columns.size() ? m_columns.get(index) : null;
  }

  /**
   * @return the first column, or null for a table without columns
   */
  public Column getFirstColumn()
  {
    return m_columns.isEmpty() ? null : m_columns.get(0);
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
