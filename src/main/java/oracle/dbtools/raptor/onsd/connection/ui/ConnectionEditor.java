/*
 * Runs the dialog for creating NoSQL connections and for changing closed ones. The form fields
 * belong to the editor: they are filled by load or by a default name, read back by validate and
 * createInfo, and laid out by createPanel each time runDialog runs. runDialog loops until the
 * entries pass validate or the user cancels. The caller then adds, renames or modifies the
 * connection through NSConnections. The Test button builds connection info from the current
 * entries, opens and closes a connection, and shows the outcome in the status label.
 */
package oracle.dbtools.raptor.onsd.connection.ui;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.ConnectionCreator;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnectionType;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.util.ResourceUtils;

/**
 * The dialog in which the user creates or changes a NoSQL connection: its name, the host and port
 * of a helper node, the store name, the credentials, and the transport and security files.
 */
public final class ConnectionEditor
{
    /**
     * This is the owner of every dialog; getInstance sets it to the IDE main window.
     */
    private final Component m_parent;

    /**
     * getInstance makes a fresh editor each time, so entries never carry over between uses. Within
     * one use, what load or createConnection puts in a field is what the panel shows.
     */
    private final JTextField m_name = new JTextField(20);
    private final JTextField m_host = new JTextField(20);
    private final JTextField m_port = new JTextField(6);
    private final JTextField m_store = new JTextField(20);
    private final JTextField m_user = new JTextField(20);
    private final JPasswordField m_pwd = new JPasswordField(20);
    private final JCheckBox m_ssl = new JCheckBox();
    private final JTextField m_keyFile = new JTextField(20);
    private final JTextField m_propFile = new JTextField(20);
    private final JTextField m_walletDir = new JTextField(20);
    private final JTextField m_pwdFile = new JTextField(20);
    /**
     * The status starts as a single space, so the label keeps its height before any test.
     */
    private final JLabel m_status = new JLabel(" ");

    public static ConnectionEditor getInstance()
    {
        return new ConnectionEditor(Ide.getMainWindow());
    }

    private ConnectionEditor(Component parent)
    {
        m_parent = parent;
    }

    /**
     * Asks for a new connection and stores it.
     *
     * @return the name of the new connection, or null when none was made
     */
    public String createConnection(NSConnectionType type)
    {
        NSConnections connections = NSConnections.getInstance(type);
        // The names go into a set both to pick a free default name and to reject duplicates in
        // validate.
        Set<String> existing = new HashSet<String>(Arrays.asList(connections.listConnections()));
        String base = OnsdBrowserResources.getString("BASE_DEFAULT_NAME");
        String name = base;
        // The loop tries base, then base1, base2 and so on until it finds a name not in use. For
        // example, with base and base1 taken, the field starts as base2.
        for (int i = 1; existing.contains(name); i++)
        {
            name = base + i;
        }
        m_name.setText(name);
        // Passing existing makes validate reject any name already in use.
        NSConnectionInfo info = runDialog(OnsdBrowserResources.getString("NEW_CONN_TITLE"), existing, type);
        if (info != null)
        {
            try
            {
                // The info is stored under the name typed in the dialog, which validate has
                // already checked is new and non-empty.
                connections.addConnection(info.getName(), info);
                return info.getName();
            }
            catch (NSConnectionException e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        return null;
    }

    /**
     * Lets the user change a closed connection.
     *
     * @return the (possibly new) name of the changed connection, or null when nothing changed
     */
    public String editConnection(String name, NSConnectionType type)
    {
        NSConnections connections = NSConnections.getInstance(type);
        try
        {
            // An open connection cannot be edited; passing false returns a connection only when
            // one is already open, and in that case the user is told and nothing changes.
            if (connections.getConnection(name, false) != null)
            {
                JOptionPane.showMessageDialog(m_parent, OnsdBrowserResources.format("EDIT_CONN_OPEN_CONN", name), OnsdBrowserResources.getString("EDIT_CONN_TITLE"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        catch (NSConnectionException e)
        {
            ExceptionHandler.handleException(e);
            return null;
        }
        // A name with no stored info returns null without showing the dialog.
        NSConnectionInfo original = connections.getConnectionInfo(name);
        if (original == null)
        {
            return null;
        }
        load(original);
        Set<String> existing = new HashSet<String>(Arrays.asList(connections.listConnections()));
        // The connection's own name is removed from the set, so keeping the same name passes the
        // duplicate check.
        existing.remove(name);
        NSConnectionInfo info = runDialog(OnsdBrowserResources.getString("EDIT_CONN_TITLE"), existing, type);
        // Cancelling, or ending with entries equal to the stored info, reports that nothing
        // changed.
        if (info == null || info.equals(original))
        {
            return null;
        }
        try
        {
            // A rename removes the old entry and adds one under the new name; otherwise the entry
            // is modified in place.
            if (!name.equals(info.getName()))
            {
                connections.removeConnection(name);
                connections.addConnection(info.getName(), info);
            }
            else
            {
                connections.modifyConnection(name, info);
            }
            return info.getName();
        }
        catch (NSConnectionException e)
        {
            ExceptionHandler.handleException(e);
            return null;
        }
    }

    private void load(NSConnectionInfo info)
    {
        m_name.setText(info.getName());
        String hosts = info.getHosts() != null ? info.getHosts() : "";
        // Hosts are split at the last colon, so "node1:5000" fills the host with node1 and the
        // port with 5000. A string with no colon, or with its only colon first, goes wholly into
        // the host field with an empty port.
        int colon = hosts.lastIndexOf(':');
        m_host.setText(colon > 0 ? hosts.substring(0, colon) : hosts);
        m_port.setText(colon > 0 ? hosts.substring(colon + 1) : "");
        m_store.setText(info.getStoreName());
        m_user.setText(info.getUsername());
        // The stored password is a char array; a null password shows as an empty field.
        m_pwd.setText(info.getPassword() != null ? new String(info.getPassword()) : "");
        NSConnectionInfo.TransportInfo transport = info.getTransportInfo();
        // The transport and security fields are set only when that info exists. Otherwise they
        // keep what they held, which is empty on a fresh editor.
        if (transport != null)
        {
            m_ssl.setSelected(Boolean.TRUE.equals(transport.getUseSSL()));
            m_keyFile.setText(toPath(transport.getKeyFile()));
        }
        NSConnectionInfo.SecurityInfo security = info.getSecurityInfo();
        if (security != null)
        {
            m_propFile.setText(toPath(security.getPropertyFile()));
            m_walletDir.setText(toPath(security.getWalletDir()));
            m_pwdFile.setText(toPath(security.getPWDFile()));
        }
    }

    /**
     * Shows the dialog until its entries are valid or the user cancels.
     */
    private NSConnectionInfo runDialog(String title, Set<String> existing, NSConnectionType type)
    {
        // The panel is rebuilt on each call from the same field objects, so the entries survive,
        // and each call attaches a new Test button bound to this type.
        JPanel panel = createPanel(type);
        // An invalid entry shows its error, then the same panel reopens with the entries intact.
        while (JOptionPane.showConfirmDialog(m_parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            String error = validate(existing);
            if (error == null)
            {
                // The info is built only after validation, so createInfo can rely on a non-empty
                // name, host, numeric port and store.
                return createInfo();
            }
            JOptionPane.showMessageDialog(m_parent, error, title, JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    private JPanel createPanel(final NSConnectionType type)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        // Each addRow returns the next free row. The SSL box takes its own row in column 1, with
        // no label, directly under the password.
        int row = 0;
        row = addRow(panel, row, "NEW_CONN_NAME", m_name);
        row = addRow(panel, row, "NEW_CONN_HOST_NAME", m_host);
        row = addRow(panel, row, "NEW_CONN_PORT_NUMBER", m_port);
        row = addRow(panel, row, "NEW_CONN_STORE_NAME", m_store);
        row = addRow(panel, row, "NEW_CONN_USERNAME", m_user);
        m_pwd.setToolTipText(OnsdBrowserResources.getString("AUTHENTICATION_PWD_TOOLTIP"));
        row = addRow(panel, row, "NEW_CONN_PASSWORD", m_pwd);
        ResourceUtils.resButton(m_ssl, OnsdBrowserResources.getString("NEW_CONN_SSL_REQUIRED"));
        panel.add(m_ssl, GBC.gbc(1, row++, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP));
        row = addRow(panel, row, "NEW_CONN_KEYFILE_LABEL", m_keyFile);
        row = addRow(panel, row, "NEW_CONN_PROPFILE_LABEL", m_propFile);
        row = addRow(panel, row, "NEW_CONN_WALLETDIR_LABEL", m_walletDir);
        row = addRow(panel, row, "NEW_CONN_PWDFILE_LABEL", m_pwdFile);
        JButton test = new JButton();
        ResourceUtils.resButton(test, OnsdBrowserResources.getString("NEW_CONN_TEST"));
        // The test opens the store with the connection type the dialog was opened for.
        test.addActionListener(e -> test(type));
        panel.add(test, GBC.gbc(0, row, 1, 1, GBC.Inset.LINE_START_COMP));
        panel.add(m_status, GBC.gbc(1, row, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        return panel;
    }

    private static int addRow(JPanel panel, int row, String labelKey, JComponent field)
    {
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, field, OnsdBrowserResources.getString(labelKey));
        panel.add(label, GBC.gbc(0, row, 1, 1, GBC.Inset.LINE_START_COMP));
        panel.add(field, GBC.gbc(1, row, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        // The next free row is returned so callers can chain the rows without counting.
        return row + 1;
    }

    /**
     * Opens the store with the current entries and shows the outcome in the status line.
     */
    private void test(NSConnectionType type)
    {
        // Passing null skips the duplicate-name check, because a test stores nothing.
        String error = validate(null);
        if (error != null)
        {
            m_status.setText(error);
            return;
        }
        try
        {
            // The connection is closed at once; the test only checks whether it opens.
            new ConnectionCreator(type).createConnection(createInfo()).close();
            m_status.setText(OnsdBrowserResources.format("NEW_CONN_STATUS", "OK"));
        }
        catch (NSConnectionException e)
        {
            // The failure's message, which for wrapped runtime errors is the cause's message, is
            // shown in the status line.
            m_status.setText(OnsdBrowserResources.format("NEW_CONN_STATUS", e.getMessage()));
        }
    }

    /**
     * The first problem of the entries, or null.
     */
    private String validate(Set<String> existing)
    {
        // Checks run in order and the first failure wins, so the name is checked before host,
        // port, store and key file.
        String name = m_name.getText().trim();
        if (name.isEmpty())
        {
            return OnsdBrowserResources.getString("NEW_CONN_MISSING_NAME");
        }
        if (existing != null && existing.contains(name))
        {
            return OnsdBrowserResources.format("NEW_CONN_DUPLICATE_NAME", name);
        }
        if (m_host.getText().trim().isEmpty())
        {
            return OnsdBrowserResources.getString("NEW_CONN_MISSING_HOST_NAME");
        }
        // The port must be one or more digits. There is no range check, so 0 or 99999 passes here.
        if (!m_port.getText().trim().matches("\\d+"))
        {
            return OnsdBrowserResources.getString("NEW_CONN_MISSING_PORT_NUMBER");
        }
        if (m_store.getText().trim().isEmpty())
        {
            return OnsdBrowserResources.getString("NEW_CONN_MISSING_STORE_NAME");
        }
        // A key file is required only when SSL is selected.
        if (m_ssl.isSelected() && m_keyFile.getText().trim().isEmpty())
        {
            return OnsdBrowserResources.getString("NEW_CONN_MISSING_KEY_FILE");
        }
        return null;
    }

    private NSConnectionInfo createInfo()
    {
        String user = m_user.getText().trim();
        char[] pwd = m_pwd.getPassword();
        NSConnectionInfo.TransportInfo transport = null;
        // Transport info is created when SSL is on or a key file is given, so a key file entered
        // without SSL is still kept.
        if (m_ssl.isSelected() || !m_keyFile.getText().trim().isEmpty())
        {
            // The key file URL is null when the field is blank or cannot be turned into a URL.
            transport = new NSConnectionInfo.TransportInfo(m_ssl.isSelected(), toURL(m_keyFile));
        }
        NSConnectionInfo.SecurityInfo security = null;
        URL propFile = toURL(m_propFile);
        URL walletDir = toURL(m_walletDir);
        URL pwdFile = toURL(m_pwdFile);
        // Security info is created only when at least one of its three files converts to a URL.
        if (propFile != null || walletDir != null || pwdFile != null)
        {
            security = new NSConnectionInfo.SecurityInfo(propFile, walletDir, pwdFile);
        }
        // Host and port are joined as host:port, a single entry of the comma-separated form
        // ConnectionCreator splits. A blank user and an empty password are stored as null.
        return new NSConnectionInfo(m_name.getText().trim(), m_host.getText().trim() + ":" + m_port.getText().trim(), m_store.getText().trim(),
                                    user.isEmpty() ? null : user, pwd.length == 0 ? null : pwd, transport, security);
    }

    private static URL toURL(JTextField field)
    {
        String path = field.getText().trim();
        if (path.isEmpty())
        {
            return null;
        }
        try
        {
            // A relative path is resolved against the JVM working directory by File.toURI, giving
            // a file: URL.
            return new File(path).toURI().toURL();
        }
        catch (MalformedURLException e)
        {
            // A path that cannot become a URL is dropped, exactly as if the field had been left
            // blank.
            return null;
        }
    }

    private static String toPath(URL url)
    {
        if (url == null)
        {
            return "";
        }
        try
        {
            // A file: URL is turned back into a local path, the inverse of toURL.
            return new File(url.toURI()).getPath();
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            // A URL that File cannot take, such as one with another scheme, falls back to the path
            // part of the URL.
            return url.getPath();
        }
    }
}
