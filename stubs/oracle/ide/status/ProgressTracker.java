// Stand-in for the IDE host API (not rebuilt here): runs tasks in the background and shows their progress in the status bar.
package oracle.ide.status;

import java.awt.FlowLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.ide.controls.ProgressTrackedTask;

public class ProgressTracker extends JPanel
{
  ProgressTracker()
  {
    super(new FlowLayout(FlowLayout.RIGHT, 4, 0));
  }

  /** Runs the task on a thread of its own; a progress bar follows it until it ends. */
  public void addTask(final ProgressTrackedTask task, String name)
  {
    final JProgressBar bar = new JProgressBar();
    bar.setStringPainted(true);
    bar.setToolTipText(name);
    final Timer timer = new Timer(250, e -> {
      bar.setIndeterminate(task.isIndeterminate());
      bar.setMinimum(task.getMinimum());
      bar.setMaximum(task.getMaximum());
      bar.setValue(task.getCurrentValue());
      bar.setString(task.getCurrentText());
    });
    SwingUtilities.invokeLater(() -> {
      add(bar);
      revalidate();
      timer.start();
    });
    Thread t = new Thread(() -> {
      try
      {
        task.run();
      }
      catch (RuntimeException e)
      {
        Logger.getLogger(ProgressTracker.class.getName()).log(Level.WARNING, "task " + name + " failed", e);
      }
      finally
      {
        SwingUtilities.invokeLater(() -> {
          timer.stop();
          remove(bar);
          revalidate();
          repaint();
        });
      }
    }, name);
    t.setDaemon(true);
    t.start();
  }
}
