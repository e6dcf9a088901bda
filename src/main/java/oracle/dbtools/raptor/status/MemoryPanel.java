/*
 * Shows the rows of the "sga" query from StatusSql.xml for one connection in a read-only table
 * inside a scroll pane. The constructor builds the table and calls refresh at once, so the panel
 * already holds data when getPanel hands it out. Each later refresh replaces both the column set
 * and the rows.
 */
package oracle.dbtools.raptor.status;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;

/**
 * The memory areas of the instance (query "sga" of StatusSql.xml) in a table.
 */
public class MemoryPanel
{
  private final Connection m_conn;
  /**
   * Cells are never editable, so the table only displays the figures.
   */
  private final DefaultTableModel m_model = new DefaultTableModel()
  {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean isCellEditable(int row, int column)
    {
      return false;
    }
  };
  private final JPanel m_panel = new JPanel(new BorderLayout());

  public MemoryPanel(Connection conn)
  {
    m_conn = conn;
    JTable table = new JTable(m_model);
    m_panel.add(new JScrollPane(table), BorderLayout.CENTER);
    refresh();
  }

  public JPanel getPanel()
  {
    return m_panel;
  }

  /**
   * Reads the memory figures again.
   */
  public void refresh()
  {
    // The query is looked up anew on each refresh, for this connection. With no "sga" query or no
    // connection, refresh returns and leaves the table as it was.
    Query q = QueryXMLSupport.getQueryXMLSupport(
        new MetaResource(getClass().getClassLoader(), "/oracle/dbtools/raptor/status/StatusSql.xml")).getQuery("sga", m_conn);
    if (q == null || m_conn == null)
    {
      return;
    }
    Vector<String> columns = new Vector<String>();
    Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
    // Only a lock this call obtained is released in the finally block; when lock returns false,
    // the query still runs.
    boolean locked = Connections.getInstance().lock(m_conn);
    ResultSet rs = null;
    try
    {
      DBUtil util = DBUtil.getInstance(m_conn);
      util.setRaiseError(false);
      rs = util.executeQuery(q.getSql(), Collections.emptyList());
      // When executeQuery gives no result set, the columns and rows stay empty, so the table is
      // cleared.
      if (rs != null)
      {
        ResultSetMetaData md = rs.getMetaData();
        // JDBC columns are numbered from 1, and labels (aliases) rather than column names become
        // the headers.
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
          columns.add(md.getColumnLabel(i));
        }
        while (rs.next())
        {
          Vector<Object> row = new Vector<Object>();
          for (int i = 1; i <= md.getColumnCount(); i++)
          {
            row.add(rs.getObject(i));
          }
          rows.add(row);
        }
      }
    }
    catch (SQLException e)
    {
      Logger.warn(MemoryPanel.class, e);
    }
    finally
    {
      DBUtil.closeResultSet(rs);
      if (locked)
      {
        Connections.getInstance().unlock(m_conn);
      }
    }
    // This runs after the lock is released, even after an SQLException; the table then shows
    // whatever columns and rows were read before the failure.
    m_model.setDataVector(rows, columns);
  }
}
