/*
 * Builds a Swing panel that refreshes itself for one task. The panel holds two labels for the
 * task's name and current message, a progress bar from 0 to 100, and pause and cancel buttons that
 * are shown only when the task allows them. The buttons call straight into the task. A 250 ms
 * Swing timer polls the task's descriptor for its message, progress and status, and stops itself
 * once the status reports done. Each call to createUI builds a separate panel with its own timer.
 */
package oracle.dbtools.raptor.backgroundTask.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskDescriptor;
import oracle.dbtools.raptor.backgroundTask.internal.Messages;

/**
 * The panel that shows one task: its name, message and progress, with buttons to pause, resume
 * and cancel it (as the task allows). The panel refreshes itself until the task ends.
 */
public class RaptorTaskUI
{
  public RaptorTaskUI()
  {
  }

  /**
   * @return a new panel for the task
   */
  public JComponent createUI(final RaptorTask<?> task)
  {
    final RaptorTaskDescriptor d = task.getDescriptor();
    final JPanel panel = new JPanel(new BorderLayout(6, 6));
    panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    JPanel text = new JPanel();
    text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
    JLabel name = new JLabel(d.getName());
    // Starts as a single space rather than empty text, so the label keeps a line of height before
    // the first message arrives. The timer uses the same placeholder for a null or empty message.
    final JLabel message = new JLabel(" ");
    text.add(name);
    text.add(message);
    panel.add(text, BorderLayout.NORTH);
    final JProgressBar bar = new JProgressBar(0, 100);
    // Indeterminate mode is set once here from the descriptor. The timer pushes progress values
    // only when the task is not indeterminate, and clears the mode when the task ends.
    bar.setIndeterminate(d.isInDeterminate());
    panel.add(bar, BorderLayout.CENTER);
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
    final JButton pause = new JButton(Messages.getString("SimpleRaptorTaskUI.1"));
    final JButton cancel = new JButton(Messages.getString("SimpleRaptorTaskUI.4"));
    pause.setVisible(task.isPausable());
    cancel.setVisible(task.isCancellable());
    pause.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // One button serves both actions: a paused task is resumed, and a task in any other state
        // is asked to pause. The button's label is not changed here; the timer switches it between
        // the two message keys from the polled status.
        if (task.isPaused())
        {
          task.resume();
        }
        else
        {
          task.requestPause();
        }
      }
    });
    cancel.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Disables the button only when requestCancel accepts the request. A refused request
        // leaves the enabled state as it was, so the user can press again.
        cancel.setEnabled(task.requestCancel() ? false : cancel.isEnabled());
      }
    });
    buttons.add(pause);
    buttons.add(cancel);
    panel.add(buttons, BorderLayout.SOUTH);
    // Created without a listener so that the listener added next can refer to the timer and stop
    // it from inside its own callback.
    final Timer timer = new Timer(250, null);
    timer.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        String m = d.getMessage();
        message.setText(m == null || m.length() == 0 ? " " : m);
        if (!d.isInDeterminate())
        {
          bar.setValue(d.getProgress());
        }
        IRaptorTaskStatus status = d.getStatus();
        pause.setText(Messages.getString(status == IRaptorTaskStatus.PAUSED ? "SimpleRaptorTaskUI.2" : "SimpleRaptorTaskUI.1"));
        // Once the status is done, polling stops for good. The panel keeps the last message and
        // progress it read, with the bar made determinate and both buttons disabled.
        if (status.isDone())
        {
          timer.stop();
          bar.setIndeterminate(false);
          pause.setEnabled(false);
          cancel.setEnabled(false);
        }
      }
    });
    timer.start();
    return panel;
  }
}
