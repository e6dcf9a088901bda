/*
 * Runs one SQL query with binds and turns its rows into a tree for a JTreeTable: columns labelled
 * ID and PARENT_ID link the rows, and the other columns are shown in result order. query builds
 * the rows in local lists, swaps them into the model, and fires a table structure change only when
 * the labels differ; reload then tells tree listeners that the whole tree changed and expands it.
 * Call createGUI first so the column change reaches the table. The root is a hidden placeholder
 * whose children are the top rows.
 */
package oracle.dbtools.raptor.controls.treetable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

import oracle.javatools.ui.treetable.JTreeTable;
import oracle.javatools.ui.treetable.TreeTableModel;

/**
 * The rows of a hierarchical query as a tree table: each row is a node under the row whose ID
 * is its PARENT_ID (rows whose parent is not in the result are at the top). The ID and PARENT_ID
 * columns are not shown; the first other column is the tree column.
 */
public class QueryModel implements TreeTableModel
{
  private static final Logger LOGGER = Logger.getLogger(QueryModel.class.getName());
  /**
   * Matched against column labels ignoring case; only the first column with each label is used,
   * and a later duplicate is shown as data.
   */
  private static final String ID = "ID";
  private static final String PARENT_ID = "PARENT_ID";

  private final String _sql;
  private final Connection _connection;
  /**
   * Placeholder root; its empty toString keeps it blank, and children() maps it to the top rows.
   */
  private final Object _root = new Object()
  {
    @Override
    public String toString()
    {
      return "";
    }
  };
  /**
   * Copy-on-write, so reload can loop over the listeners while they are added or removed.
   */
  private final List<TreeModelListener> _listeners = new CopyOnWriteArrayList<TreeModelListener>();
  private List<String> _columns = new ArrayList<String>();
  private List<Row> _topRows = new ArrayList<Row>();
  /**
   * Null until createGUI runs; query fires the structure change only when it is set.
   */
  private JTreeTable _gui;

  public QueryModel(String sql, Connection connection)
  {
    _sql = sql;
    _connection = connection;
  }

  /**
   * @return a tree table showing the model (filled by query)
   */
  public JTreeTable createGUI()
  {
    _gui = new JTreeTable(this);
    _gui.getTree().setRootVisible(false);
    _gui.getTree().setShowsRootHandles(true);
    return _gui;
  }

  /**
   * Runs the query with the binds (in the order of its placeholders) and makes its rows the
   * model's. A failed query leaves the model empty.
   */
  public void query(List<Object> binds)
  {
    // Built apart and swapped in afterwards, so the tree never sees a half-built result.
    List<String> columns = new ArrayList<String>();
    List<Row> top = new ArrayList<Row>();
    try (PreparedStatement stmt = _connection.prepareStatement(_sql))
    {
      // Null binds mean none; JDBC parameters count from 1.
      for (int i = 0; binds != null && i < binds.size(); i++)
      {
        stmt.setObject(i + 1, binds.get(i));
      }
      try (ResultSet rs = stmt.executeQuery())
      {
        ResultSetMetaData md = rs.getMetaData();
        int idColumn = -1;
        int parentColumn = -1;
        List<Integer> shown = new ArrayList<Integer>();
        for (int c = 1; c <= md.getColumnCount(); c++)
        {
          String name = md.getColumnLabel(c);
          String upper = name.toUpperCase(Locale.ROOT);
          if (ID.equals(upper) && idColumn < 0)
          {
            idColumn = c;
          }
          else if (PARENT_ID.equals(upper) && parentColumn < 0)
          {
            parentColumn = c;
          }
          else
          {
            shown.add(c);
            columns.add(name);
          }
        }
        Map<Object, Row> byId = new LinkedHashMap<Object, Row>();
        List<Row> all = new ArrayList<Row>();
        while (rs.next())
        {
          Object[] values = new Object[shown.size()];
          for (int i = 0; i < shown.size(); i++)
          {
            values[i] = rs.getObject(shown.get(i));
          }
          // A missing ID or PARENT_ID column (index -1) gives null.
          Row row = new Row(values, key(idColumn > 0 ? rs.getObject(idColumn) : null),
                            key(parentColumn > 0 ? rs.getObject(parentColumn) : null));
          all.add(row);
          // Rows without an id cannot be parents; with a duplicate id, the later row takes the map
          // entry, so the children go under it.
          if (row.id != null)
          {
            byId.put(row.id, row);
          }
        }
        // Linking in a second pass lets a child come before its parent in the result.
        for (Row row : all)
        {
          Row parent = row.parentId != null ? byId.get(row.parentId) : null;
          // A row that names itself as its parent, or whose parent is not in the result, goes to
          // the top.
          if (parent != null && parent != row)
          {
            parent.children.add(row);
          }
          else
          {
            top.add(row);
          }
        }
      }
    }
    catch (SQLException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
    // The change is fired only when the labels differ; reload must still be called for the tree to
    // show the new rows.
    boolean columnsChanged = !columns.equals(_columns);
    _columns = columns;
    _topRows = top;
    if (columnsChanged && _gui != null)
    {
      ((AbstractTableModel) _gui.getModel()).fireTableStructureChanged();
    }
  }

  /**
   * Shows the rows last queried in the tree, all expanded.
   */
  public void reload(JTree tree)
  {
    TreeModelEvent event = new TreeModelEvent(this, new TreePath(_root));
    for (TreeModelListener l : _listeners)
    {
      l.treeStructureChanged(event);
    }
    // getRowCount is read again on each pass, so rows revealed by expanding are expanded in turn,
    // which opens every level.
    for (int i = 0; i < tree.getRowCount(); i++)
    {
      tree.expandRow(i);
    }
  }

  /** Ids compare by value whatever their JDBC type (e.g. 1 and 1.0 from a NUMBER). */
  private static Object key(Object id)
  {
    if (id instanceof Number)
    {
      // For example, Integer 1 gives "1" and a NUMBER read as 1.0 gives "1.0"; both strip to 1, so
      // their keys are equal.
      return new java.math.BigDecimal(id.toString()).stripTrailingZeros();
    }
    return id;
  }

  // --- TreeTableModel ---

  public int getColumnCount()
  {
    return _columns.size();
  }

  public String getColumnName(int column)
  {
    return _columns.get(column);
  }

  public Class<?> getColumnClass(int column)
  {
    return Object.class;
  }

  public Object getValueAt(Object node, int column)
  {
    // Null for the root and for columns past the end of the row's values.
    return node instanceof Row && column < ((Row) node).values.length ? ((Row) node).values[column] : null;
  }

  public boolean isCellEditable(Object node, int column)
  {
    return false;
  }

  public void setValueAt(Object value, Object node, int column)
  {
    throw new UnsupportedOperationException("query results are read only");
  }

  public Object getRoot()
  {
    return _root;
  }

  public Object getChild(Object parent, int index)
  {
    return children(parent).get(index);
  }

  public int getChildCount(Object parent)
  {
    return children(parent).size();
  }

  /**
   * The root is not a Row, so it is never a leaf.
   */
  public boolean isLeaf(Object node)
  {
    return node instanceof Row && ((Row) node).children.isEmpty();
  }

  public void valueForPathChanged(TreePath path, Object newValue)
  {
    throw new UnsupportedOperationException("query results are read only");
  }

  public int getIndexOfChild(Object parent, Object child)
  {
    return children(parent).indexOf(child);
  }

  public void addTreeModelListener(TreeModelListener l)
  {
    _listeners.add(l);
  }

  public void removeTreeModelListener(TreeModelListener l)
  {
    _listeners.remove(l);
  }

  private List<Row> children(Object parent)
  {
    // Unknown nodes have no children.
    return parent == _root ? _topRows : parent instanceof Row ? ((Row) parent).children : new ArrayList<Row>();
  }

  /** A row of the result and the rows under it. */
  private static final class Row
  {
    /**
     * Held in shown-column order; the first value labels the tree node.
     */
    final Object[] values;
    final Object id;
    final Object parentId;
    final List<Row> children = new ArrayList<Row>();

    Row(Object[] values, Object id, Object parentId)
    {
      this.values = values;
      this.id = id;
      this.parentId = parentId;
    }

    @Override
    public String toString()
    {
      return values.length > 0 && values[0] != null ? values[0].toString() : "";
    }
  }
}
