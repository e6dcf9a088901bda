package oracle.dbtools.raptor.controls;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only digits (a whole number of 0 or more, at most 9 digits).
 */
public class PositiveNumberField extends JTextField
{
  private static final long serialVersionUID = 1L;
  private static final int MAX_DIGITS = 9;

  public PositiveNumberField()
  {
    super(new DigitsDocument(), null, 6);
  }

  /** Refuses (with a beep) any insert that is not all digits or would be too long. */
  private static class DigitsDocument extends PlainDocument
  {
    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
    {
      if (text == null || text.length() == 0)
      {
        return;
      }
      for (int i = 0; i < text.length(); i++)
      {
        if (!Character.isDigit(text.charAt(i)))
        {
          Toolkit.getDefaultToolkit().beep();
          return;
        }
      }
      if (getLength() + text.length() > MAX_DIGITS)
      {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      super.insertString(offset, text, attributes);
    }
  }
}
