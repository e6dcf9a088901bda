// Stand-in for the IDE host API (not rebuilt here): asks the user for one value in a text component the subclass may supply.
package oracle.ide.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;

public class SimpleInputDialog
{
  private final Component _parent;
  private JTextComponent _input;

  public SimpleInputDialog(Component parent)
  {
    _parent = parent;
  }

  protected JTextComponent createInputComponent()
  {
    return new JTextField(20);
  }

  /** True when the user confirmed; getInputValue then gives the text. */
  public boolean show(String title, String prompt, String initialValue)
  {
    _input = createInputComponent();
    if (initialValue != null)
      _input.setText(initialValue);
    JPanel p = new JPanel(new BorderLayout(6, 6));
    p.add(new JLabel(prompt), BorderLayout.NORTH);
    p.add(_input, BorderLayout.CENTER);
    JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(_parent, p, _input, title,
                                                                 JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    try
    {
      return WizardLauncher.runDialog(dlg);
    }
    finally
    {
      dlg.dispose();
    }
  }

  public String getInputValue()
  {
    return _input != null ? _input.getText() : null;
  }
}
