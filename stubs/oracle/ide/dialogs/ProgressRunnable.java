// Stand-in for the IDE host API (not rebuilt here): work run in the background while a modal progress dialog with a Cancel button shows.
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public abstract class ProgressRunnable
{
  private String _title;
  private volatile boolean _cancelled;

  protected ProgressRunnable()
  {
  }

  protected abstract Object doWork() throws Exception;

  /** Called on the event thread with what the work returned (null when it failed). */
  protected void finish(Object value)
  {
  }

  /** Called when the user presses Cancel; the work itself is not interrupted. */
  protected void doCancel()
  {
    _cancelled = true;
  }

  public boolean isCancelled()
  {
    return _cancelled;
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  public String getTitle()
  {
    return _title;
  }

  /** Runs the work; with a dialog (modal) unless headless. Returns what the work returned. */
  public Object start(boolean modal) throws ProgressException
  {
    if (!modal || java.awt.GraphicsEnvironment.isHeadless() || !SwingUtilities.isEventDispatchThread())
    {
      Object value = null;
      try
      {
        value = doWork();
        return value;
      }
      catch (Exception e)
      {
        throw new ProgressException(e);
      }
      finally
      {
        final Object v = value;
        if (SwingUtilities.isEventDispatchThread())
          finish(v);
        else
          SwingUtilities.invokeLater(() -> finish(v));
      }
    }
    final Object[] result = new Object[1];
    final Exception[] failure = new Exception[1];
    Window owner = javax.swing.FocusManager.getCurrentManager().getActiveWindow();
    final JDialog dlg = new JDialog(owner, _title, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
    JProgressBar bar = new JProgressBar();
    bar.setIndeterminate(true);
    JButton cancel = new JButton("Cancel");
    cancel.addActionListener(e -> {
      doCancel();
      dlg.setVisible(false);
    });
    JPanel p = new JPanel(new BorderLayout(8, 8));
    p.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    p.add(bar, BorderLayout.CENTER);
    p.add(cancel, BorderLayout.SOUTH);
    dlg.getContentPane().add(p);
    dlg.setSize(360, 120);
    dlg.setLocationRelativeTo(owner);
    Thread t = new Thread(() -> {
      try
      {
        result[0] = doWork();
      }
      catch (Exception e)
      {
        failure[0] = e;
      }
      finally
      {
        SwingUtilities.invokeLater(() -> dlg.setVisible(false));
      }
    }, "ProgressRunnable");
    t.start();
    dlg.setVisible(true);
    dlg.dispose();
    finish(failure[0] == null ? result[0] : null);
    if (failure[0] != null)
      throw new ProgressException(failure[0]);
    return result[0];
  }
}
