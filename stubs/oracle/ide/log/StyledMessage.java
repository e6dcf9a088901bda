// Stand-in for the IDE host API (not rebuilt here): a log message with text attributes (colour, weight).
package oracle.ide.log;

import javax.swing.text.AttributeSet;

public class StyledMessage
{
  private final AttributeSet _attributes;
  private final String _message;

  public StyledMessage(AttributeSet attributes, String message)
  {
    _attributes = attributes;
    _message = message;
  }

  public AttributeSet getAttributes()
  {
    return _attributes;
  }

  public String getMessage()
  {
    return _message;
  }

  @Override
  public String toString()
  {
    return _message;
  }
}
