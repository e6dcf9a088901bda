// Stand-in for the IDE host API (not rebuilt here): a progress dialog that pops up after a delay and
// can be cancelled.
package oracle.javatools.dialogs.progress;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

public class IndeterminateProgressMonitor
{
  private final Component _parent;
  private final String _title;
  private final ProgressPanel _panel = new ProgressPanel();
  private final JButton _cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
  private Component _detail;
  private boolean _detailVisible;
  private int _millisToPopup = 500;
  private boolean _closeOnFinish = true;
  private volatile boolean _canceled;
  private volatile boolean _finished;
  private Timer _timer;
  private JDialog _dialog;

  public IndeterminateProgressMonitor(Component parent, String title, String message, String helpId)
  {
    _parent = parent;
    _title = title;
    _panel.setMessage(message);
    _cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        _canceled = true;
        _cancel.setEnabled(false);
      }
    });
  }

  public ProgressPanel getPanel()
  {
    return _panel;
  }

  public void setMillisToPopup(int millis)
  {
    _millisToPopup = millis;
  }

  public void setDetailContent(Component detail)
  {
    _detail = detail;
  }

  public void setDetailVisible(boolean visible)
  {
    _detailVisible = visible;
    if (_detail != null)
    {
      _detail.setVisible(visible);
    }
  }

  public void setCloseOnFinish(boolean close)
  {
    _closeOnFinish = close;
  }

  public void setCancellable(boolean cancellable)
  {
    _cancel.setVisible(cancellable);
  }

  public boolean isCanceled()
  {
    return _canceled;
  }

  /** Shows the dialog once the delay has passed, unless the work finished first. */
  public void start()
  {
    _timer = new Timer(Math.max(0, _millisToPopup), new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (!_finished)
        {
          show();
        }
      }
    });
    _timer.setRepeats(false);
    _timer.start();
  }

  private void show()
  {
    Window owner = _parent == null ? null : SwingUtilities.getWindowAncestor(_parent);
    if (_parent instanceof Window)
    {
      owner = (Window) _parent;
    }
    _dialog = new JDialog(owner, _title);
    JPanel content = new JPanel(new BorderLayout());
    content.add(_panel, BorderLayout.NORTH);
    if (_detail != null)
    {
      _detail.setVisible(_detailVisible);
      content.add(_detail, BorderLayout.CENTER);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(_cancel);
    content.add(buttons, BorderLayout.SOUTH);
    _dialog.setContentPane(content);
    _dialog.pack();
    _dialog.setLocationRelativeTo(owner);
    _dialog.setVisible(true);
  }

  public void finish()
  {
    _finished = true;
    if (_closeOnFinish)
    {
      close();
    }
  }

  public void close()
  {
    _finished = true;
    if (_timer != null)
    {
      _timer.stop();
    }
    if (_dialog != null)
    {
      _dialog.dispose();
      _dialog = null;
    }
  }
}
