// Stand-in for the IDE host API (not rebuilt here): a message above a running progress bar.
package oracle.javatools.dialogs.progress;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressPanel extends JPanel
{
  private final JLabel _message = new JLabel(" ");
  private final JProgressBar _bar = new JProgressBar();

  public ProgressPanel()
  {
    super(new BorderLayout(0, 6));
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    _bar.setIndeterminate(true);
    add(_message, BorderLayout.NORTH);
    add(_bar, BorderLayout.CENTER);
  }

  public void setMessage(final String message)
  {
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        _message.setText(message);
      }
    });
  }
}
