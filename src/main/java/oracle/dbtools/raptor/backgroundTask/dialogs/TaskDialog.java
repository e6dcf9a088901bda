package oracle.dbtools.raptor.backgroundTask.dialogs;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.internal.Messages;
import oracle.ide.Ide;

/**
 * The modal progress dialog of MODAL and MODAL_OPTIONAL tasks. It closes when the task ends; the
 * dialog of an optional task appears only when the task is still running after a short delay and no
 * modal dialog has come up meanwhile, and can be sent to the background.
 */
public class TaskDialog
{
  /** How long an optional task runs before its dialog appears (ms). */
  private static final int OPTIONAL_DELAY = 700;

  public TaskDialog()
  {
  }

  /**
   * Shows the dialog of the task (on the event thread, without waiting when called from another
   * thread).
   */
  public void show(final RaptorTask<?> task, final RaptorTaskUI ui, final boolean optional)
  {
    final Runnable open = new Runnable()
    {
      @Override
      public void run()
      {
        if (!task.getDescriptor().getStatus().isDone())
        {
          open(task, ui != null ? ui : new RaptorTaskUI(), optional);
        }
      }
    };
    Runnable start = new Runnable()
    {
      @Override
      public void run()
      {
        if (optional)
        {
          final List<Window> earlier = modals();
          final Timer t = new Timer(OPTIONAL_DELAY, null);
          t.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent e)
            {
              // a modal dialog that came up since the task started (a question of the task) would be
              // blocked under this one: it opens once that is answered
              if (earlier.containsAll(modals()))
              {
                t.stop();
                open.run();
              }
            }
          });
          t.start();
        }
        else
        {
          open.run();
        }
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      start.run();
    }
    else
    {
      SwingUtilities.invokeLater(start);
    }
  }

  /** The modal dialogs showing now. */
  private static List<Window> modals()
  {
    List<Window> modals = new ArrayList<Window>();
    for (Window w : Window.getWindows())
    {
      if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing())
      {
        modals.add(w);
      }
    }
    return modals;
  }

  private void open(RaptorTask<?> task, RaptorTaskUI ui, boolean optional)
  {
    Window owner = Ide.getMainWindow();
    final JDialog dialog = new JDialog(owner, task.getDescriptor().getName(), JDialog.ModalityType.APPLICATION_MODAL);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JPanel content = new JPanel(new BorderLayout());
    content.add(ui.createUI(task), BorderLayout.CENTER);
    if (optional)
    {
      JButton background = new JButton(Messages.getString("SimpleRaptorTaskUI.3"));
      background.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          dialog.dispose();
        }
      });
      JPanel south = new JPanel();
      south.add(background);
      content.add(south, BorderLayout.SOUTH);
    }
    dialog.setContentPane(content);
    dialog.pack();
    dialog.setSize(Math.max(dialog.getWidth(), 420), dialog.getHeight());
    dialog.setLocationRelativeTo(owner);
    task.getDescriptor().addListener(new RaptorTaskAdapter()
    {
      private void close()
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            dialog.dispose();
          }
        });
      }

      @Override
      public void taskCancelled(RaptorTaskEvent event)
      {
        close();
      }

      @Override
      public void taskFailed(RaptorTaskEvent event)
      {
        close();
      }

      @Override
      public void taskFinished(RaptorTaskEvent event)
      {
        close();
      }
    });
    if (!task.getDescriptor().getStatus().isDone())
    {
      dialog.setVisible(true);
    }
  }
}
