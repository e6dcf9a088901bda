package oracle.dbtools.raptor.ui.panels;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Tells why a panel's input is not acceptable; the message is shown to the user.
 */
public class ValidatablePanelException extends Exception
{
  private static final long serialVersionUID = 1L;

  public ValidatablePanelException(String message)
  {
    super(message);
  }

  /**
   * Shows the message in an error dialog over the given component.
   */
  public void showMessageDialog(Component parent)
  {
    JOptionPane.showMessageDialog(parent, getMessage(), null, JOptionPane.ERROR_MESSAGE);
  }
}
