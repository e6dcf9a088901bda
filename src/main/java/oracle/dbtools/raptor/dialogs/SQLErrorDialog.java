package oracle.dbtools.raptor.dialogs;

import java.awt.Component;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.raptor.utils.Connections;

/**
 * Shows a database error or warning, with its error code, SQL state and every chained error, and
 * the connection it came from.
 */
public final class SQLErrorDialog
{
  private SQLErrorDialog()
  {
  }

  public static void showErrorDialog(Component parent, String title, SQLException ex)
  {
    showErrorDialog(null, parent, title, ex);
  }

  /**
   * @param connName the connection the error came from, or null
   */
  public static void showErrorDialog(String connName, Component parent, String title, SQLException ex)
  {
    show(parent, title, describe(connName, ex), JOptionPane.ERROR_MESSAGE);
  }

  public static void showWarningDialog(String connName, Component parent, SQLWarning warning)
  {
    show(parent, displayName(connName), describe(connName, warning), JOptionPane.WARNING_MESSAGE);
  }

  static String describe(String connName, SQLException ex)
  {
    StringBuilder text = new StringBuilder();
    if (connName != null)
    {
      text.append(displayName(connName)).append('\n');
    }
    for (SQLException e = ex; e != null; e = e.getNextException())
    {
      text.append(e.getLocalizedMessage());
      if (e.getErrorCode() != 0 || e.getSQLState() != null)
      {
        text.append("\n  (").append(e.getErrorCode());
        if (e.getSQLState() != null)
        {
          text.append(", ").append(e.getSQLState());
        }
        text.append(')');
      }
      text.append('\n');
    }
    return text.toString().trim();
  }

  /** The connection as the user named it (not its qualified name, store#name). */
  private static String displayName(String connName)
  {
    String display = connName != null ? Connections.getDisplayName(connName) : null;
    return display != null ? display : connName;
  }

  private static void show(Component parent, String title, String text, int type)
  {
    JTextArea area = new JTextArea(text, Math.min(12, text.split("\n").length + 1), 60);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    JOptionPane.showMessageDialog(parent, new JScrollPane(area), title, type);
  }
}
