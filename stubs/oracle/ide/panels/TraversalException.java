// Stand-in for the IDE host API (not rebuilt here): a page refuses to be left; the message is shown to the user.
package oracle.ide.panels;

import java.awt.Component;

import javax.swing.JOptionPane;

public class TraversalException extends Exception
{
  private final String _title;

  public TraversalException(String message)
  {
    this(message, (String) null);
  }

  public TraversalException(String message, String title)
  {
    super(message);
    _title = title;
  }

  /** A page that failed through another exception; its message is shown (none for no cause: the page just stays). */
  public TraversalException(Object cause)
  {
    super(cause instanceof Throwable ? ((Throwable) cause).getMessage() : cause != null ? cause.toString() : null,
          cause instanceof Throwable ? (Throwable) cause : null);
    _title = null;
  }

  public String getTitle()
  {
    return _title;
  }

  public void showMessageDialog(Component parent)
  {
    if (getMessage() != null && !java.awt.GraphicsEnvironment.isHeadless())
      JOptionPane.showMessageDialog(parent, getMessage(), _title != null ? _title : "Error", JOptionPane.ERROR_MESSAGE);
  }
}
