// Stand-in for the IDE host API (not rebuilt here): the main window's status bar: a message and the running tasks.
package oracle.ide.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class StatusBar extends JPanel
{
  private final JLabel _label = new JLabel(" ");
  private final ProgressTracker _tracker = new ProgressTracker();
  private volatile String _text = "";

  public StatusBar()
  {
    super(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    add(_label, BorderLayout.CENTER);
    add(_tracker, BorderLayout.EAST);
  }

  public String getText()
  {
    return _text;
  }

  public void setText(String text)
  {
    _text = text != null ? text : "";
    SwingUtilities.invokeLater(() -> _label.setText(_text.isEmpty() ? " " : _text));
  }

  public ProgressTracker getProgressTracker()
  {
    return _tracker;
  }
}
