// Stand-in for the IDE host API (not rebuilt here): shows a database error or warning to the user.
package oracle.ide.db.dialogs;

import java.awt.Component;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public final class SQLErrorDialog
{
  private SQLErrorDialog()
  {
  }

  private static void show(Component parent, String title, String text, int type)
  {
    if (java.awt.GraphicsEnvironment.isHeadless())
      return;
    JOptionPane.showMessageDialog(parent, text, title, type);
  }

  private static String text(Throwable e)
  {
    if (e instanceof SQLException)
    {
      SQLException s = (SQLException) e;
      return s.getMessage() + (s.getSQLState() != null ? "\nSQL state: " + s.getSQLState() : "")
        + (s.getErrorCode() != 0 ? "\nError code: " + s.getErrorCode() : "");
    }
    return e != null ? String.valueOf(e.getMessage()) : "";
  }

  public static void showErrorDialog(Component parent, String title, Throwable e)
  {
    show(parent, title, text(e), JOptionPane.ERROR_MESSAGE);
  }

  /** An error on the named connection. */
  public static void showErrorDialog(String connectionName, Component parent, String title, SQLException e)
  {
    show(parent, title, (connectionName != null ? connectionName + ": " : "") + text(e), JOptionPane.ERROR_MESSAGE);
  }

  /** A warning on the named connection. */
  public static void showWarningDialog(String connectionName, Component parent, String text)
  {
    show(parent, connectionName, text, JOptionPane.WARNING_MESSAGE);
  }
}
