/*
 * Supplies the basic-authentication request body for a cloud connection, asking the user for
 * credentials only when the stored ones are incomplete. promptForAuthentication hands a stored
 * username plus a non-empty password to authenticateHeadless. Otherwise it runs the dialog on the
 * event thread, waiting for it when called from another thread, and reads the answer from small
 * arrays that the dialog code fills. A cancelled dialog becomes AuthenticationCanceledException,
 * and an interrupted or failed wait becomes AuthenticationFailedException. Accepted values go to
 * createEntity.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.auth.AuthenticationCanceledException;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.Ide;
import oracle.ide.util.ResourceUtils;

import org.apache.http.HttpEntity;

/**
 * Basic AuthenticationEngine implementation that asks the user for the credentials the connection
 * does not hold.
 */
public class GUIBasicAuthenticationEngine extends BasicAuthenticationEngine {

    public GUIBasicAuthenticationEngine() {}

    /** {@inheritDoc} */
    @Override
    protected HttpEntity promptForAuthentication(CConnectionInfo connectionInfo) throws AuthenticationFailedException {
        char[] pwd = connectionInfo.getPassword();
        // Stored credentials are used as they are; the dialog only appears when one is missing.
        if (connectionInfo.getUsername() != null && pwd != null && pwd.length > 0) {
            return authenticateHeadless(connectionInfo);
        }
        // The stored username, if any, pre-fills the dialog. The password slot stays null until
        // the dialog accepts input. Arrays are used because the lambda can only capture
        // effectively final locals.
        final String[] credentials = new String[] { connectionInfo.getUsername(), null };
        final boolean[] ok = new boolean[1];
        Runnable prompt = () -> ok[0] = prompt(connectionInfo.getName(), credentials);
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                prompt.run();
            } else {
                // invokeAndWait blocks until the dialog code returns, so ok and credentials hold
                // the answer when they are read below. It may not be called on the event thread
                // itself, which is why that case runs the prompt directly.
                SwingUtilities.invokeAndWait(prompt);
            }
        } catch (InterruptedException | InvocationTargetException e) {
            throw new AuthenticationFailedException(e);
        }
        // A false result means the user left the dialog without giving both values, which is
        // reported as a cancellation rather than a failure.
        if (!ok[0]) {
            throw new AuthenticationCanceledException();
        }
        return createEntity(credentials[0], credentials[1]);
    }

    /**
     * Shows the dialog until both fields are filled or the user cancels.
     */
    private boolean prompt(String connectionName, String[] credentials) {
        // The field is pre-filled with the stored username, and the password field always starts
        // empty, even when a password is stored.
        JTextField user = new JTextField(credentials[0] != null ? credentials[0] : "", 20);
        JPasswordField password = new JPasswordField(20);
        password.setToolTipText(CloudBrowserResources.getString("AUTHENTICATION_PWD_TOOLTIP"));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(CloudBrowserResources.format("AUTHENTICATION_PANEL_TOP", connectionName)),
                LayoutControl.GBC.gbc(0, 0, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        JLabel userLabel = new JLabel();
        ResourceUtils.resLabel(userLabel, user, CloudBrowserResources.getString("AUTHENTICATION_PANEL_USERNAME"));
        panel.add(userLabel, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        panel.add(user, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        JLabel passwordLabel = new JLabel();
        ResourceUtils.resLabel(passwordLabel, password, CloudBrowserResources.getString("AUTHENTICATION_PANEL_PWD"));
        panel.add(passwordLabel, LayoutControl.GBC.gbc(0, 2, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
        panel.add(password, LayoutControl.GBC.gbc(1, 2, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
                LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        String title = CloudBrowserResources.getString("AUTHENTICATION_TITLE");
        // Shows the same panel again after each validation error, keeping what the user typed.
        // Only Cancel or closing the dialog ends the loop, and the method then returns false.
        while (JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // The name is trimmed, so a name made only of spaces counts as empty; the password is
            // not trimmed.
            String name = user.getText().trim();
            char[] pwd = password.getPassword();
            if (name.isEmpty()) {
                JOptionPane.showMessageDialog(Ide.getMainWindow(), CloudBrowserResources.getString("AUTHENTICATION_PANEL_USERNAME_ERROR"), title, JOptionPane.ERROR_MESSAGE);
            } else if (pwd.length == 0) {
                JOptionPane.showMessageDialog(Ide.getMainWindow(), CloudBrowserResources.getString("AUTHENTICATION_PANEL_PWD_ERROR"), title, JOptionPane.ERROR_MESSAGE);
            } else {
                // Fills the shared array only on success, so the caller never sees half-entered
                // values.
                credentials[0] = name;
                credentials[1] = new String(pwd);
                return true;
            }
        }
        return false;
    }
}
