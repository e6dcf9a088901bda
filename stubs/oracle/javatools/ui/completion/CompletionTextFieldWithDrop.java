// Stand-in for the IDE host API (not rebuilt here): a completion field with a button that drops down all values.
package oracle.javatools.ui.completion;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class CompletionTextFieldWithDrop extends JPanel
{
  private final CompletionTextField _field;
  private final JButton _drop = new JButton("\u25BE");

  public CompletionTextFieldWithDrop(final CompletionTextField field)
  {
    super(new BorderLayout());
    _field = field;
    add(field, BorderLayout.CENTER);
    add(_drop, BorderLayout.EAST);
    _drop.addActionListener(e -> {
      String text = field.getText();
      field.setText("");
      field.getPopupHandler().showPopup();
      if (field.getText().isEmpty())
      {
        field.setText(text);
      }
    });
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _field.setEnabled(enabled);
    _drop.setEnabled(enabled);
  }
}
