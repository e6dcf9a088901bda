/*
 * Keeps a tree table fully expanded: every row opens once the table is built, and again whenever
 * the model reports inserted nodes or a new structure.
 */
package oracle.dbtools.raptor.datatypes.ui.control;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import oracle.javatools.ui.treetable.TreeTableModel;

/**
 * The tree table that composite values are edited in: the whole structure is shown opened, and
 * stays opened as elements are added and removed.
 */
public class JTreeTable extends oracle.javatools.ui.treetable.JTreeTable
{
  private static final long serialVersionUID = 1L;

  public JTreeTable(TreeTableModel model)
  {
    super(model);
    getTree().setShowsRootHandles(true);
    model.addTreeModelListener(new TreeModelListener()
    {
      public void treeNodesChanged(TreeModelEvent e)
      {
      }

      public void treeNodesInserted(TreeModelEvent e)
      {
        expandAllLater();
      }

      public void treeNodesRemoved(TreeModelEvent e)
      {
      }

      public void treeStructureChanged(TreeModelEvent e)
      {
        expandAllLater();
      }
    });
    expandAll();
  }

  /**
   * Queued so the expansion runs after the current model event has been handled, once the new rows
   * exist.
   */
  private void expandAllLater()
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        expandAll();
      }
    });
  }

  private void expandAll()
  {
    // The row count is reread on each pass, so the rows that expanding reveals get expanded too.
    for (int i = 0; i < getTree().getRowCount(); i++)
    {
      getTree().expandRow(i);
    }
  }
}
