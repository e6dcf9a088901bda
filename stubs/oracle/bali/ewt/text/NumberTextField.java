// Stand-in for the maker's EWT widget library (not rebuilt here): a text field for whole numbers.
package oracle.bali.ewt.text;

import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.spinBox.SpinBuddy;

public class NumberTextField extends JTextField implements SpinBuddy
{
  public NumberTextField()
  {
    super(6);
    setHorizontalAlignment(SwingConstants.RIGHT);
    setDocument(new PlainDocument()
    {
      @Override
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
      {
        if (str != null && str.chars().allMatch(c -> Character.isDigit(c) || c == '-'))
        {
          super.insertString(offs, str, a);
        }
      }
    });
  }
}
