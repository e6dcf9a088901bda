// Stand-in for the maker's EWT widget library (not rebuilt here): a spin box for a whole number between bounds.
package oracle.bali.ewt.spinBox;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import oracle.bali.ewt.text.NumberTextField;

public class NumericSpinBox extends JSpinner
{
  private final NumberTextField _buddy = new NumberTextField();

  public NumericSpinBox(int min, int max)
  {
    super(new NumericSpinBoxModel(min, max));
    JPanel editor = new JPanel(new BorderLayout());
    editor.add(_buddy, BorderLayout.CENTER);
    setEditor(editor);
    _buddy.setText(String.valueOf(getIntValue()));
    addChangeListener(e -> {
      String text = String.valueOf(getIntValue());
      if (!text.equals(_buddy.getText()))
      {
        _buddy.setText(text);
      }
    });
    _buddy.addActionListener(e -> commit());
    _buddy.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        commit();
      }
    });
  }

  private void commit()
  {
    NumericSpinBoxModel m = (NumericSpinBoxModel) getModel();
    try
    {
      long v = Long.parseLong(_buddy.getText().trim());
      int min = ((Number) m.getMinimum()).intValue();
      int max = ((Number) m.getMaximum()).intValue();
      m.setValue((int) Math.max(min, Math.min(max, v)));
    }
    catch (NumberFormatException e)
    {
      // An unreadable entry goes back to the current value.
    }
    _buddy.setText(String.valueOf(getIntValue()));
  }

  public SpinBuddy getSpinBuddy()
  {
    return _buddy;
  }

  public int getIntValue()
  {
    return ((Number) getValue()).intValue();
  }

  public void setIntValue(int value)
  {
    setValue(Integer.valueOf(value));
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    _buddy.setEnabled(enabled);
  }
}
