/*
 * Opens the connection dialog through Gui.async and finds its window. It fills fields found by
 * their labels and clicks buttons found by resource strings, then checks the status line and the
 * properties saved in DatabaseConnections. The dialog tests need a database on localhost port 1521
 * with service conndlg and user dlguser. The proxy test builds properties directly and opens them
 * with RaptorConnectionCreator against service connproxy. Each dialog test first removes its
 * connection name, so an entry saved earlier cannot pass the checks.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.connections.ConnectionDialog;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.standalone.connection.RaptorConnectionCreator;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** The connection dialog builds, tests and saves a Basic Oracle connection; also the connection it opens. */
class ConnectionDialogTest
{
  /**
   * Labels, button texts and status prefixes come from ConnectionDialogArb, so lookups match the
   * dialog's own strings.
   */
  private static String arb(String key)
  {
    return ConnectionDialogArb.getString(key);
  }

  private static void type(Window w, String label, String text) throws Exception
  {
    // The component labelled label must be a JTextComponent or the cast fails; its text is set on
    // the event thread.
    Gui.onEdt(() -> ((JTextComponent) Gui.labelled(w, label)).setText(text));
  }

  /** The status line's label once it shows the outcome of a test, else null (on the event thread). */
  private static JLabel status(Window w)
  {
    // Matched by prefix because a failure text goes on with the error message, as the ORA-01017
    // check below shows.
    return Gui.find(w, JLabel.class, l -> l.getText() != null
        && (l.getText().startsWith(arb("CONNECTION_DIALOG_STATUS_SUCCESS")) || l.getText().startsWith(arb("CONNECTION_DIALOG_STATUS_FAILURE"))));
  }

  @Test
  void testsAndSavesBasicServiceNameConnection() throws Exception
  {
    TestHost.removeConnections("dlg_local");
    // the user's first logon fixes its password
    DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/conndlg", "dlguser", "dlguser").close();
    DatabaseConnections store = DatabaseConnections.getInstance();
    // launch waits while the dialog is open, so it runs under Gui.async; the window is the one
    // holding a ConnectionDialog.
    Future<String> done = Gui.async(() -> ConnectionDialog.launch("IdeConnections", null));
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, ConnectionDialog.class) != null);

    // The name dev:1 is tried first: Save must raise a message box with the ConnectionDialog.13
    // text, dismissed with OK before the valid name is typed.
    type(w, "Name", "dev:1");
    Gui.click(w, arb("CONNECTION_DIALOG_BUTTON_SAVE"));
    assertEquals(Messages.getString("ConnectionDialog.13"), Gui.press(null, "OK"));

    type(w, "Name", "dlg_local");
    type(w, arb("CONNECTION_DIALOG_DETAILS_USER"), "dlguser");
    type(w, arb("CONNECTION_DIALOG_DETAILS_PASSWORD"), "wrong");
    type(w, arb("CONNECTION_DIALOG_DETAILS_HOST"), "localhost");
    type(w, arb("CONNECTION_DIALOG_DETAILS_PORT"), "1521");
    // The resource text holds an & that the radio button's text lacks, so it is removed before
    // comparing.
    Gui.onEdt(() -> Gui.find(w, JRadioButton.class, b -> b.getText().equals(arb("CONNECTION_DIALOG_DETAILS_SERVICE").replace("&", ""))).doClick());
    // The service name field is taken by position, the eighth component of the radio button's
    // parent; the cast depends on that panel's layout.
    Gui.onEdt(() -> ((JTextComponent) Gui.find(w, JRadioButton.class,
        b -> b.getText().equals(arb("CONNECTION_DIALOG_DETAILS_SERVICE").replace("&", ""))).getParent().getComponent(7)).setText("conndlg"));

    // With the wrong password the status must start with the failure prefix followed by ORA-01017,
    // and be drawn in red.
    Gui.click(w, arb("CONNECTION_DIALOG_BUTTON_TEST"));
    Gui.until(() -> status(w) != null);
    String failure = Gui.onEdt(() -> status(w).getText());
    assertTrue(failure.startsWith(arb("CONNECTION_DIALOG_STATUS_FAILURE") + "ORA-01017"), failure);
    assertEquals(Color.RED, Gui.onEdt(() -> status(w).getForeground()));

    type(w, arb("CONNECTION_DIALOG_DETAILS_PASSWORD"), "dlguser");
    Gui.click(w, arb("CONNECTION_DIALOG_BUTTON_TEST"));
    // The success status is compared whole, with nothing after the prefix.
    Gui.until(() -> status(w) != null && arb("CONNECTION_DIALOG_STATUS_SUCCESS").equals(status(w).getText()));

    Gui.click(w, arb("CONNECTION_DIALOG_BUTTON_SAVE"));
    // The test waits for the saved properties to appear in the store before reading them.
    Gui.until(() -> store.getProperties("dlg_local") != null);
    Properties p = store.getProperties("dlg_local");
    // customUrl is built from host, port and service name; sid stays unset because the
    // service-name option was chosen.
    assertEquals("jdbc:oracle:thin:@//localhost:1521/conndlg", p.getProperty("customUrl"));
    assertEquals("localhost", p.getProperty("hostname"));
    assertEquals("1521", p.getProperty("port"));
    assertEquals("conndlg", p.getProperty("serviceName"));
    assertEquals("BASIC", p.getProperty("OracleConnectionType"));
    assertEquals("Oracle", p.getProperty("RaptorConnectionType"));
    assertEquals("oracle.jdbc.OracleDriver", p.getProperty("driver"));
    assertEquals("dlguser", p.getProperty("user"));
    assertNull(p.getProperty("sid"));

    // Disposing the window ends launch, whose future must then complete normally within 10
    // seconds.
    Gui.onEdt(() -> w.dispose());
    assertFalse(done.isCancelled());
    done.get(10, TimeUnit.SECONDS);
  }

  /** Connect with Save Password left unticked opens the connection but keeps its password out of the store. */
  @Test
  void connectWithoutSavePasswordStoresNoPassword() throws Exception
  {
    TestHost.removeConnections("dlg_nopwd");
    DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/conndlg", "dlguser", "dlguser").close();
    DatabaseConnections store = DatabaseConnections.getInstance();
    Future<String> done = Gui.async(() -> ConnectionDialog.launch("IdeConnections", null));
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, ConnectionDialog.class) != null);
    type(w, "Name", "dlg_nopwd");
    type(w, arb("CONNECTION_DIALOG_DETAILS_USER"), "dlguser");
    type(w, arb("CONNECTION_DIALOG_DETAILS_PASSWORD"), "dlguser");
    type(w, arb("CONNECTION_DIALOG_DETAILS_HOST"), "localhost");
    type(w, arb("CONNECTION_DIALOG_DETAILS_PORT"), "1521");
    Gui.onEdt(() -> Gui.find(w, JRadioButton.class, b -> b.getText().equals(arb("CONNECTION_DIALOG_DETAILS_SERVICE").replace("&", ""))).doClick());
    Gui.onEdt(() -> ((JTextComponent) Gui.find(w, JRadioButton.class,
        b -> b.getText().equals(arb("CONNECTION_DIALOG_DETAILS_SERVICE").replace("&", ""))).getParent().getComponent(7)).setText("conndlg"));

    // Connect makes launch return the connection's name, read from the future.
    Gui.click(w, arb("CONNECTION_DIALOG_BUTTON_CONNECT"));
    assertEquals("dlg_nopwd", done.get(30, TimeUnit.SECONDS));
    Properties p = store.getProperties("dlg_nopwd");
    assertEquals("dlguser", p.getProperty("user"));
    assertEquals("false", p.getProperty("SavePassword"));
    // SavePassword is stored as the string false, and no password property is written.
    assertNull(p.getProperty("password"));
  }

  /** A connection marked as a proxy connection goes on in the proxy user's session (with or without its password). */
  @Test
  void proxyConnectionOpensTheProxyUsersSession() throws Exception
  {
    TestHost.start();
    DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/connproxy", "proxied", "secret").close();
    Properties p = new Properties();
    p.setProperty("customUrl", "jdbc:oracle:thin:@//localhost:1521/connproxy");
    p.setProperty("user", "app");
    p.setProperty("password", "app");
    p.setProperty("IS_PROXY", "true");
    p.setProperty("PROXY_TYPE", "USER NAME");
    p.setProperty("PROXY_USER_NAME", "proxied");
    // With IS_PROXY and PROXY_TYPE USER NAME the session runs as the proxied user, reported in
    // upper case by select user from dual; try closes the connection.
    try (Connection c = new RaptorConnectionCreator().getConnection(p))
    {
      assertEquals("PROXIED", DBUtil.getInstance(c).executeReturnOneCol("select user from dual"));
    }
    // With a wrong proxy password getConnection throws, and its error code 1017 is the number in
    // the ORA-01017 text seen in the dialog test.
    p.setProperty("PROXY_USER_PASSWORD", "wrong");
    assertEquals(1017, assertThrows(SQLException.class, () -> new RaptorConnectionCreator().getConnection(p)).getErrorCode());
  }
}
