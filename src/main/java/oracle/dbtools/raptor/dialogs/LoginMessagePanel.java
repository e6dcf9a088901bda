package oracle.dbtools.raptor.dialogs;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.SwingUtilities;

/**
 * Shows the messages the database gave when a connection was opened (e.g. that the password
 * expires soon), as the warnings chained on the new connection.
 */
public final class LoginMessagePanel
{
  /**
   * "Execution completed with warning" carries no message of its own.
   */
  private static final int NO_MESSAGE = 17110;

  private LoginMessagePanel()
  {
  }

  public static void displayLoginMessages(final String connName, Connection connection) throws SQLException
  {
    SQLWarning warning = connection.getWarnings();
    while (warning != null && warning.getErrorCode() == NO_MESSAGE)
    {
      warning = warning.getNextWarning();
    }
    if (warning == null)
    {
      return;
    }
    final SQLWarning shown = warning;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        SQLErrorDialog.showWarningDialog(connName, null, shown);
      }
    });
  }
}
