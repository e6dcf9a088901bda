package oracle.dbtools.data.model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The target table of an import: new (columns set by the wizard) or read from the database
 * (ALL_TAB_COLUMNS and ALL_COL_COMMENTS of owner.table).
 */
public class GenericTable
{
  private static final String COLUMNS_SQL =
    "select c.column_name, c.data_type, c.data_length, c.data_precision, c.data_scale, c.nullable, c.data_default, m.comments " //$NON-NLS-1$
      + "from all_tab_columns c left outer join all_col_comments m " //$NON-NLS-1$
      + "on m.owner = c.owner and m.table_name = c.table_name and m.column_name = c.column_name " //$NON-NLS-1$
      + "where c.owner = ? and c.table_name = ? order by c.column_id"; //$NON-NLS-1$

  private final Table m_table = new Table();

  public GenericTable()
  {
  }

  public GenericTable(Connection conn, String schema, String name)
  {
    this(conn, schema, name, false);
  }

  /**
   * Reads the columns of schema.name; editable tells whether the user may change them. When they
   * cannot be read, the failure is logged and the table has the columns read so far.
   */
  public GenericTable(Connection conn, String schema, String name, boolean editable)
  {
    m_table.setTablename(name);
    try (PreparedStatement ps = conn.prepareStatement(COLUMNS_SQL))
    {
      ps.setString(1, schema);
      ps.setString(2, name);
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
        {
          Column c = new Column();
          c.setName(rs.getString(1));
          c.setType(rs.getString(2));
          int precision = rs.getInt(4);
          c.setPrecision(rs.wasNull() ? rs.getInt(3) : precision);
          c.setScale(rs.getInt(5));
          c.setNullable(!"N".equals(rs.getString(6))); //$NON-NLS-1$
          String def = rs.getString(7);
          c.setDefault(def == null ? null : def.trim());
          c.setComment(rs.getString(8));
          c.setEditable(editable);
          m_table.addColumn(c);
        }
      }
    }
    catch (SQLException e)
    {
      oracle.dbtools.util.Logger.warn(GenericTable.class, e);
    }
  }

  public Table getTable()
  {
    return m_table;
  }

  public void setTableName(String name)
  {
    m_table.setTablename(name);
  }

  public void addColumn(Column c)
  {
    m_table.addColumn(c);
  }

  public Column[] getColumns()
  {
    return m_table.getColumns().toArray(new Column[0]);
  }

  public void setColumns(Column[] columns)
  {
    m_table.setColumns(columns);
  }
}
