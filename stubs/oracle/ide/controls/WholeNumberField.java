// Stand-in for the IDE host API (not rebuilt here): a text field that takes whole numbers only.
package oracle.ide.controls;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class WholeNumberField extends JTextField
{
  public WholeNumberField(int columns)
  {
    super(new NumberDocument(), null, columns);
  }

  public WholeNumberField(int value, int columns)
  {
    this(columns);
    setValue(value);
  }

  public int getValue()
  {
    try
    {
      return Integer.parseInt(getText().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public void setValue(int value)
  {
    setText(Integer.toString(value));
  }

  public void setNumber(Number n)
  {
    setText(n != null ? Long.toString(n.longValue()) : "");
  }

  public Number getNumber()
  {
    return Integer.valueOf(getValue());
  }

  private static final class NumberDocument extends PlainDocument
  {
    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
      if (str == null)
        return;
      StringBuilder sb = new StringBuilder();
      for (char c : str.toCharArray())
      {
        if (Character.isDigit(c) || (c == '-' && offs == 0 && sb.length() == 0))
          sb.append(c);
      }
      super.insertString(offs, sb.toString(), a);
    }
  }
}
