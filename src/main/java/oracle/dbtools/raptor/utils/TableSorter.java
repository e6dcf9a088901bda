/*
 * Presents a TableModel's rows in sorted order through an index array that maps view rows to model
 * rows and is built lazily by order. Every row-based call passes through modelIndex. A mouse
 * listener on the header cycles the clicked column's state and calls setSortingStatus, which drops
 * the index and fires a data change. A change event from the wrapped model also drops the index
 * and is fired again with this sorter as source.
 */
package oracle.dbtools.raptor.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: a click on a column header sorts by that column (again:
 * descending; a third time: unsorted). Values that are Comparable compare as such, others by
 * their text.
 */
public class TableSorter extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  /** Sorting states of a column. */
  public static final int DESCENDING = -1;
  /**
   * The sort states double as a multiplier on the comparator result, so DESCENDING reverses the
   * order.
   */
  public static final int NOT_SORTED = 0;
  public static final int ASCENDING = 1;

  private final TableModel m_model;
  /**
   * -1 means no sort column; it is reset whenever the state is NOT_SORTED.
   */
  private int m_column = -1;
  private int m_status = NOT_SORTED;
  /**
   * Null means stale; the next call to order rebuilds it.
   */
  private Integer[] m_viewToModel;
  private JTableHeader m_header;

  private final MouseAdapter m_headerListener = new MouseAdapter()
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
      // A click outside any column gives -1 and is ignored.
      int view = m_header.columnAtPoint(e.getPoint());
      if (view < 0)
      {
        return;
      }
      // Converted to the model column because the user may have reordered columns in the view.
      int column = m_header.getTable().convertColumnIndexToModel(view);
      // Clicking the same column goes ASCENDING, then DESCENDING, then NOT_SORTED, then ASCENDING
      // again; a different column starts at ASCENDING.
      int status = column == m_column ? (m_status == ASCENDING ? DESCENDING : m_status == DESCENDING ? NOT_SORTED : ASCENDING)
          : ASCENDING;
      setSortingStatus(column, status);
    }
  };

  public TableSorter(TableModel model)
  {
    m_model = model;
    m_model.addTableModelListener(new TableModelListener()
    {
      @Override
      public void tableChanged(TableModelEvent e)
      {
        // The old mapping may no longer fit the model's rows. The event is fired again without a
        // row range because its row numbers are model rows, not view rows.
        m_viewToModel = null;
        fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW
            ? new TableModelEvent(TableSorter.this, TableModelEvent.HEADER_ROW) : new TableModelEvent(TableSorter.this));
      }
    });
  }

  public TableModel getTableModel()
  {
    return m_model;
  }

  /**
   * Sorting follows the clicks on this header.
   */
  public void setTableHeader(JTableHeader header)
  {
    if (m_header != null)
    {
      // Detaches from the previous header so clicks there stop re-sorting this model.
      m_header.removeMouseListener(m_headerListener);
    }
    m_header = header;
    if (header != null)
    {
      header.addMouseListener(m_headerListener);
    }
  }

  /**
   * @param status {@link #ASCENDING}, {@link #DESCENDING} or {@link #NOT_SORTED}
   */
  public void setSortingStatus(int column, int status)
  {
    // The column is forgotten when unsorted, so the next click on it starts at ascending.
    m_column = status == NOT_SORTED ? -1 : column;
    m_status = status;
    m_viewToModel = null;
    fireTableDataChanged();
    if (m_header != null)
    {
      m_header.repaint();
    }
  }

  /**
   * @return the row of the underlying model shown at the row
   */
  public int modelIndex(int viewRow)
  {
    return order()[viewRow];
  }

  private Integer[] order()
  {
    if (m_viewToModel == null)
    {
      // Starts with the identity order, which stays as it is when unsorted.
      Integer[] idx = new Integer[m_model.getRowCount()];
      for (int i = 0; i < idx.length; i++)
      {
        idx[i] = i;
      }
      if (m_column >= 0 && m_status != NOT_SORTED)
      {
        final int col = m_column;
        final int dir = m_status;
        // Arrays.sort on objects is stable, so equal values keep model order in both directions.
        Arrays.sort(idx, new Comparator<Integer>()
        {
          @SuppressWarnings({ "unchecked", "rawtypes" })
          @Override
          public int compare(Integer a, Integer b)
          {
            Object x = m_model.getValueAt(a, col);
            Object y = m_model.getValueAt(b, col);
            int c;
            if (x == null || y == null)
            {
              // Nulls sort first in ascending order and last in descending.
              c = x == y ? 0 : (x == null ? -1 : 1);
            }
            else if (x instanceof Comparable && x.getClass() == y.getClass())
            {
              c = ((Comparable) x).compareTo(y);
            }
            else
            {
              c = x.toString().compareTo(y.toString());
            }
            return dir * c;
          }
        });
      }
      m_viewToModel = idx;
    }
    return m_viewToModel;
  }

  @Override
  public int getRowCount()
  {
    return m_model.getRowCount();
  }

  @Override
  public int getColumnCount()
  {
    return m_model.getColumnCount();
  }

  @Override
  public String getColumnName(int column)
  {
    return m_model.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column)
  {
    return m_model.getColumnClass(column);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return m_model.isCellEditable(modelIndex(row), column);
  }

  @Override
  public Object getValueAt(int row, int column)
  {
    return m_model.getValueAt(modelIndex(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column)
  {
    m_model.setValueAt(value, modelIndex(row), column);
  }
}
