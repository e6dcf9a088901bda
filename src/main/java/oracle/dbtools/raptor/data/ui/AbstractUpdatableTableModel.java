package oracle.dbtools.raptor.data.ui;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table model that takes updates from any thread: update() hands an item to the subclass and,
 * when that changed the rows, tells the table on the event thread.
 */
public abstract class AbstractUpdatableTableModel extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  /**
   * @return true when the item changed the rows
   */
  protected abstract boolean updateImpl(Object obj);

  /**
   * @return true when there were rows to remove
   */
  protected abstract boolean clearImpl();

  public void update(Object obj)
  {
    boolean changed;
    synchronized (this)
    {
      changed = updateImpl(obj);
    }
    if (changed)
    {
      fireChanged();
    }
  }

  public void clear()
  {
    boolean changed;
    synchronized (this)
    {
      changed = clearImpl();
    }
    if (changed)
    {
      fireChanged();
    }
  }

  private void fireChanged()
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      fireTableDataChanged();
    }
    else
    {
      SwingUtilities.invokeLater(this::fireTableDataChanged);
    }
  }
}
