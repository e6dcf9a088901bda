/*
 * Collects user, password and connect string for a connect through one modal OK/Cancel dialog,
 * prefilled with the given user and connect string.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Asks for user, password and connect string in a dialog.
 */
public class GuiPromptedConnectFieldsProvider implements IScriptProviders.ConnectFieldsProvider {
  public String[] getConnectFields( ScriptRunnerContext ctx, String user, String connectString ) {
    // A null user or connect string starts its field empty.
    JTextField u = new JTextField(user == null ? "" : user, 20);
    JPasswordField p = new JPasswordField(20);
    JTextField c = new JTextField(connectString == null ? "" : connectString, 20);
    int ok = JOptionPane.showConfirmDialog(null, new Object[] { "User", u, "Password", p, "Connect string", c }, "Connect",
        JOptionPane.OK_CANCEL_OPTION);
    // On OK the result holds three entries in the order user, password, connect string, each empty
    // when left blank; any other choice gives null.
    return ok == JOptionPane.OK_OPTION ? new String[] { u.getText(), new String(p.getPassword()), c.getText() } : null;
  }
}
