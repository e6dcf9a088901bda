// Stand-in for the IDE host API (not rebuilt here): asks the user to pick one of several options.
package oracle.ide.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OptionSelectionDialog extends JPanel
{
  private Object _selected;

  public OptionSelectionDialog()
  {
  }

  /** Asks the message in a window of that title; true when the user picked an option, which getSelectedOption then gives. */
  public boolean showDialog(Component parent, String message, String title, Object[] options, String helpTopic)
  {
    if (java.awt.GraphicsEnvironment.isHeadless())
      return false;
    Object choice = JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, null, options,
                                                options.length > 0 ? options[0] : null);
    _selected = choice;
    return choice != null;
  }

  public Object getSelectedOption()
  {
    return _selected;
  }
}
