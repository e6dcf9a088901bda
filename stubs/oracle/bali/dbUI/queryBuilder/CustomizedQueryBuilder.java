// Stand-in for the maker's query builder widget (not rebuilt here): pick a table and its columns, get the SELECT statement.
package oracle.bali.dbUI.queryBuilder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A two-list panel that loads the tables and views of the connection's schema when it is built,
 * using the user name when getSchema gives null. Picking one table reloads its columns, and
 * getSQLString builds a SELECT from the selection. Metadata errors are only logged, so the lists
 * stay empty or partly filled.
 */
public class CustomizedQueryBuilder extends JPanel
{
  private final Connection _conn;
  private String _schema;
  private final DefaultListModel<String> _tables = new DefaultListModel<>();
  private final DefaultListModel<String> _columns = new DefaultListModel<>();
  private final JList<String> _tableList = new JList<>(_tables);
  private final JList<String> _columnList = new JList<>(_columns);

  public CustomizedQueryBuilder(QBDatabase database)
  {
    super(new GridLayout(1, 2, 8, 0));
    _conn = database.getConnection();
    _tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane t = new JScrollPane(_tableList);
    t.setBorder(BorderFactory.createTitledBorder("Tables"));
    JScrollPane c = new JScrollPane(_columnList);
    c.setBorder(BorderFactory.createTitledBorder("Columns"));
    add(t);
    add(c);
    _tableList.addListSelectionListener(e -> {
      if (!e.getValueIsAdjusting())
      {
        loadColumns(_tableList.getSelectedValue());
      }
    });
    loadTables();
  }

  private void loadTables()
  {
    try
    {
      DatabaseMetaData md = _conn.getMetaData();
      _schema = _conn.getSchema();
      if (_schema == null)
      {
        _schema = md.getUserName();
      }
      try (ResultSet rs = md.getTables(null, _schema, "%", new String[] { "TABLE", "VIEW" }))
      {
        while (rs.next())
        {
          _tables.addElement(rs.getString("TABLE_NAME"));
        }
      }
    }
    catch (SQLException e)
    {
      Logger.getLogger(CustomizedQueryBuilder.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }

  private void loadColumns(String table)
  {
    _columns.clear();
    if (table == null)
    {
      return;
    }
    try (ResultSet rs = _conn.getMetaData().getColumns(null, _schema, table, "%"))
    {
      while (rs.next())
      {
        _columns.addElement(rs.getString("COLUMN_NAME"));
      }
    }
    catch (SQLException e)
    {
      Logger.getLogger(CustomizedQueryBuilder.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }

  /** The SELECT of the chosen columns (all when none is chosen) of the chosen table; empty without a table. */
  public String getSQLString()
  {
    String table = _tableList.getSelectedValue();
    if (table == null)
    {
      return "";
    }
    List<String> cols = _columnList.getSelectedValuesList();
    StringBuilder sb = new StringBuilder("SELECT ");
    sb.append(cols.isEmpty() ? "*" : String.join(", ", cols));
    sb.append("\nFROM ").append(table);
    return sb.toString();
  }
}
