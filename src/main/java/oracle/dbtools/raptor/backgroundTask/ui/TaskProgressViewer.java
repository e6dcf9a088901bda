/*
 * Keeps one shared floating window near the lower right of the IDE main window, listing one
 * progress row per running task. addTask queues the row's creation on the event thread and
 * registers a listener that removes the row when the task is cancelled, fails or finishes. The map
 * of rows and the list panel are touched only from those event-thread runnables. After each
 * change, update hides the window when no rows remain; otherwise it creates the window on first
 * use, then sizes and places it.
 */
package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;
import oracle.ide.Ide;

/**
 * Lists the running TASKVIEWER tasks, each with its progress and buttons, in a small window at
 * the lower right of the main window; the window shows while any task runs.
 */
public class TaskProgressViewer implements ITaskViewer
{
  private static TaskProgressViewer s_instance;

  private final JPanel m_list = new JPanel();
  /**
   * Maps each shown task to its row, so the same task is never listed twice and its exact row can
   * be removed later.
   */
  private final Map<RaptorTask<?>, JComponent> m_rows = new HashMap<RaptorTask<?>, JComponent>();
  private JWindow m_window;

  private TaskProgressViewer()
  {
    m_list.setLayout(new BoxLayout(m_list, BoxLayout.Y_AXIS));
  }

  public static synchronized TaskProgressViewer getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new TaskProgressViewer();
    }
    return s_instance;
  }

  @Override
  public void addTask(final RaptorTask<?> task)
  {
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      private void remove()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            JComponent row = m_rows.remove(task);
            if (row != null)
            {
              m_list.remove(row);
              update();
            }
          }
        });
      }

      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        remove();
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        remove();
      }

      @Override
      public void taskFinished(RaptorTaskEvent event)
      {
        remove();
      }
    });
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Skips a task that ended before this ran, because its end event may already have fired
        // and found no row to remove. Also skips a task that is already listed.
        if (task.getDescriptor().getStatus().isDone() || m_rows.containsKey(task))
        {
          return;
        }
        JComponent row = new RaptorTaskUI().createUI(task);
        m_rows.put(task, row);
        m_list.add(row);
        update();
      }
    });
  }

  private void update()
  {
    Component owner = Ide.getMainWindow();
    if (m_rows.isEmpty())
    {
      if (m_window != null)
      {
        m_window.setVisible(false);
      }
      return;
    }
    if (m_window == null)
    {
      // The window is owned by the main window only when that is a real Window; otherwise it is
      // created without an owner.
      m_window = new JWindow(owner instanceof java.awt.Window ? (java.awt.Window) owner : null);
      m_window.getContentPane().add(new JScrollPane(m_list));
    }
    m_list.revalidate();
    m_window.pack();
    // The width is fixed at 380 and the height is capped at 300. For example, rows that prefer 420
    // px give a 300 px window in which the list scrolls.
    Dimension size = new Dimension(380, Math.min(300, m_window.getPreferredSize().height));
    m_window.setSize(size);
    if (owner != null && owner.isShowing())
    {
      java.awt.Point p = owner.getLocationOnScreen();
      // Offsets of 10 and 30 px keep the window inside the owner's right and bottom edges. For an
      // owner at (0,0) sized 1200x800 and a 380x300 window, the window goes to (810, 470). When
      // the owner is not showing, the window keeps its previous location.
      m_window.setLocation(p.x + owner.getWidth() - size.width - 10, p.y + owner.getHeight() - size.height - 30);
    }
    m_window.setVisible(true);
  }
}
