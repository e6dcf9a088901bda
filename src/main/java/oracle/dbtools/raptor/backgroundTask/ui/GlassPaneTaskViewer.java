/*
 * A translucent panel that, used as a dialog's glass pane, covers the dialog while a task runs and
 * centres that task's progress panel. addTask builds the progress panel on the event thread. It
 * also registers a listener that hides the pane when the task is cancelled, fails or finishes. The
 * field currentTask records which task the pane shows, so a late end event for a task that has
 * since been replaced does not hide the newer one.
 */
package oracle.dbtools.raptor.backgroundTask.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;

/**
 * A glass pane for a dialog: while a task runs it covers the dialog (blocking its input) and shows
 * the task's progress in the middle.
 */
public class GlassPaneTaskViewer extends JPanel implements ITaskViewer
{
  private static final long serialVersionUID = 1L;

  private RaptorTask<?> currentTask;

  public GlassPaneTaskViewer()
  {
    // GridBagLayout with default constraints centres the single task panel that addTask adds.
    super(new GridBagLayout());
    setOpaque(false);
    // swallows the mouse while shown
    addMouseListener(new MouseAdapter()
    {
    });
    setVisible(false);
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    // Fills the area with the background colour at alpha 180 of 255, so the dialog stays faintly
    // visible underneath. Because the panel is not opaque, Swing does not fill it by itself.
    Color bg = getBackground() != null ? getBackground() : Color.LIGHT_GRAY;
    g.setColor(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 180));
    g.fillRect(0, 0, getWidth(), getHeight());
    super.paintComponent(g);
  }

  @Override
  public void addTask(final RaptorTask<?> task)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        removeAll();
        currentTask = task;
        JComponent ui = new RaptorTaskUI().createUI(task);
        add(ui);
        // A task that ended before this runnable got to run leaves the pane hidden.
        setVisible(!task.getDescriptor().getStatus().isDone());
        revalidate();
        repaint();
      }
    });
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      private void hidePane()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            // Both the end listener and the builder runnable run on the event thread, so this
            // check compares against the task most recently passed to addTask.
            if (currentTask != task)
            {
              return;
            }
            currentTask = null;
            setVisible(false);
            removeAll();
          }
        });
      }

      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        hidePane();
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        hidePane();
      }

      @Override
      public void taskFinished(RaptorTaskEvent event)
      {
        hidePane();
      }
    });
  }
}
