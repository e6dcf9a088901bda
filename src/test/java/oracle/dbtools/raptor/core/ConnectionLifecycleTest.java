package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.SQLExceptionListenerRegistry;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** The connection registry and what happens when sessions open, change and close. */
class ConnectionLifecycleTest
{
  private static final String SERVICE = "corelife";

  /** A new session gets its SID, the preferred row prefetch and the autocommit preference. */
  @Test
  void newSessionIsSetUp() throws Exception
  {
    String name = TestHost.addConnection("setup", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    String sid = DBUtil.getInstance(c).executeReturnOneCol("select sys_context('USERENV','SID') from dual");
    assertEquals(sid, Connections.getInstance().getProperty(c, "SID"));
    assertEquals(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"), ((OracleConnection) c).getDefaultRowPrefetch());
    assertEquals(DBConfig.getInstance().getBoolean("AUTOCOMMIT"), c.getAutoCommit());
  }

  /** The AUTOCOMMIT preference reaches open sessions; a new fetch size resets the prefetch and keeps autocommit. */
  @Test
  void autocommitAndFetchSizePreferencesReachOpenSessions() throws Exception
  {
    String name = TestHost.addConnection("autocommit", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    DBConfig cfg = DBConfig.getInstance();
    int fetch = cfg.getInt("ARRAYFETCHSIZE");
    try
    {
      cfg.putBoolean("AUTOCOMMIT", true);
      Gui.until("autocommit on", () -> autoCommit(c));
      Thread.sleep(1000);
      cfg.putInt("ARRAYFETCHSIZE", 77);
      Gui.until("prefetch 77", () -> ((OracleConnection) c).getDefaultRowPrefetch() == 77);
      assertTrue(c.getAutoCommit(), "a new fetch size leaves autocommit as the preference says");
      // a change made while the last one is still at work on the sessions is dropped
      Thread.sleep(1000);
    }
    finally
    {
      cfg.putBoolean("AUTOCOMMIT", false);
      Gui.until("autocommit off", () -> !autoCommit(c));
      Thread.sleep(300);
      cfg.putInt("ARRAYFETCHSIZE", fetch);
    }
  }

  /** A change of the AUTOCOMMIT setting made while the last one is still at work on a session is applied after it. */
  @Test
  void autocommitChangedDuringTheLastChangeIsKept() throws Exception
  {
    Db.setup(SERVICE, "hr", "create table ac_rows (id number)", "insert into ac_rows values (1)");
    String name = TestHost.addConnection("autocommit2", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    assertFalse(c.getAutoCommit());
    try (Connection other = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/" + SERVICE, "hr", "hr"))
    {
      // the session waits on a row that another holds, so the first change waits on the session
      other.setAutoCommit(false);
      other.createStatement().execute("update ac_rows set id = 2");
      Future<Boolean> waiting = Gui.async(() -> c.createStatement().execute("update ac_rows set id = 3"));
      Thread.sleep(300);
      RaptorDBAddin.setAutoCommit(true);
      Thread.sleep(500);
      RaptorDBAddin.setAutoCommit(false);
      Thread.sleep(300);
      other.rollback();
      waiting.get(10, TimeUnit.SECONDS);
    }
    Thread.sleep(1000);
    assertFalse(c.getAutoCommit(), "the last change is kept");
  }

  /** Tools > Preferences, Database: Advanced: OK saves the page's values, and open sessions follow both at once. */
  @Test
  void advancedPreferencesPageIsSavedAndReachesSessions() throws Exception
  {
    String name = TestHost.addConnection("advprefs", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    DBConfig cfg = DBConfig.getInstance();
    int fetch = cfg.getInt("ARRAYFETCHSIZE");
    try
    {
      SwingUtilities.invokeLater(() -> Gui.action("Tools.PREFERENCES").performAction(Context.newIdeContext()));
      JDialog dialog = Gui.dialog(JDialog.class, "Preferences");
      Gui.onEdt(() -> Gui.find(dialog, JList.class).setSelectedValue("Database: Advanced", true));
      JCheckBox autocommit = Gui.until("the Advanced page", () -> Gui.find(dialog, JCheckBox.class, b -> PreferencesArb.getString("AUTOCOMMIT").equals(b.getName())));
      Gui.onEdt(() -> {
        autocommit.setSelected(true);
        Gui.find(dialog, JSpinner.class).setValue(fetch + 1);
      });
      Gui.press("Preferences", "OK");
      Gui.until("autocommit and prefetch", () -> autoCommit(c) && ((OracleConnection) c).getDefaultRowPrefetch() == fetch + 1);
      Gui.until("the settings saved", () -> {
        try
        {
          String saved = Files.readString(Paths.get(Ide.getUserSettingsDirectory(), "preferences.xml"));
          return saved.contains("\"AUTOCOMMIT\" v=\"true\"") && saved.contains("\"ARRAYFETCHSIZE\" v=\"" + (fetch + 1) + "\"");
        }
        catch (IOException e)
        {
          return false;
        }
      });
    }
    finally
    {
      cfg.putBoolean("AUTOCOMMIT", false);
      Gui.until("autocommit off", () -> !autoCommit(c));
      Thread.sleep(300);
      cfg.putInt("ARRAYFETCHSIZE", fetch);
    }
  }

  /** Qualified names, unshared copies, the editor colour, name lookup, close; test connections by URL are cached. */
  @Test
  void registryNamesCopiesAndColours() throws Exception
  {
    Connections conns = Connections.getInstance();
    String name = TestHost.addConnection("registry", "hr", SERVICE);
    // the copies that an earlier run made would hold their names
    conns.getTemporaryConnectionStore(Connections.TEMP_STORE_ID).removeConnection("registry");
    conns.getTemporaryConnectionStore(Connections.TEMP_STORE_ID).removeConnection("registry__1");
    TestHost.removeConnections("registry_red");
    assertEquals("IdeConnections%23registry", name);
    assertEquals("registry", Connections.getConnectionName(name));
    assertEquals("IdeConnections", Connections.getStoreName(name));
    assertEquals("registry", Connections.getDisplayName(name));

    String copy = conns.createTemporaryConnection(name);
    String copy2 = conns.createTemporaryConnection(name);
    assertTrue(Connections.isTemporaryConnection(copy));
    assertEquals("registry", Connections.getConnectionName(copy));
    assertEquals("registry__1", Connections.getConnectionName(copy2));
    assertEquals(name, conns.getConnectionInfo(copy).getProperty("UnsharedWorksheetOriginalConnectionName"));
    assertEquals("false", conns.getConnectionInfo(copy).getProperty("SavePassword"));

    Properties p = (Properties) conns.getConnectionInfo(name).clone();
    p.setProperty(Connections.CONN_COLOR, "16711680");
    DatabaseConnections.getInstance().addConnection("registry_red", p);
    assertEquals(Color.RED, conns.getConnectionColor("IdeConnections%23registry_red"));
    assertNull(conns.getConnectionColor(name));

    Connection c = conns.getConnection(name);
    assertEquals(name, conns.getConnectionName(c));
    assertTrue(conns.isConnectionOpen(name));
    Gui.settle();
    assertTrue(conns.closeConnection(name));
    assertFalse(conns.isConnectionOpen(name));
    assertNull(conns.getConnection(name, false));

    String url = "jdbc:oracle:thin:@localhost:1521/" + SERVICE + ",hr,hr";
    assertSame(ChameleonConnection.getConnection(url), ChameleonConnection.getConnection(url));
  }

  /**
   * A lookup of the connection from a disconnect listener (as the Turn EPG On/Off items' check makes, through lock) while
   * the store closes it leaves it closed.
   */
  @Test
  void lookupWhileDisconnectingLeavesItClosed() throws Exception
  {
    Connections conns = Connections.getInstance();
    String name = TestHost.addConnection("lookupclose", "hr", SERVICE);
    conns.getConnection(name);
    Gui.settle();
    ConnectionDisconnectListener lookup = new ConnectionDisconnectListener()
    {
      public void checkDisconnect(ConnectionDetails details)
      {
      }

      public void connectionDisconnected(ConnectionDetails details)
      {
        if (conns.lock(name))
        {
          conns.unlock(name);
        }
      }
    };
    conns.addConnectionDisconnectListener(lookup);
    try
    {
      assertTrue(DatabaseConnections.getInstance().disconnect("lookupclose", false));
    }
    finally
    {
      conns.removeConnectionDisconnectListener(lookup);
    }
    assertFalse(conns.isConnectionOpen(name));
  }

  /** Closing a connection with an open unshared copy asks first; Cancel keeps both open, OK closes both. */
  @Test
  void disconnectAsksAboutDependentCopies() throws Exception
  {
    Connections conns = Connections.getInstance();
    String name = TestHost.addConnection("owner", "hr", SERVICE);
    conns.getConnection(name);
    String copy = conns.createTemporaryConnection(name);
    conns.getConnection(copy);
    Gui.settle();

    Future<Boolean> closing = Gui.async(() -> conns.closeConnection(name));
    Gui.press("Related Connections", "Cancel");
    assertFalse(closing.get(10, TimeUnit.SECONDS));
    assertTrue(conns.isConnectionOpen(name));
    assertTrue(conns.isConnectionOpen(copy));

    closing = Gui.async(() -> conns.closeConnection(name));
    Gui.press("Related Connections", "OK");
    assertTrue(closing.get(10, TimeUnit.SECONDS));
    assertFalse(conns.isConnectionOpen(copy));
    assertFalse(conns.isConnectionOpen(name));
  }

  /**
   * When another session kills this one, its next statement fails with ORA-17008; reported for the connection,
   * that asks whether to reconnect, and Yes opens a new session. Other errors are not taken.
   */
  @Test
  void lostConnectionAsksToReconnect() throws Exception
  {
    Connections conns = Connections.getInstance();
    String name = TestHost.addConnection("lost", "hr", SERVICE);
    Connection before = conns.getConnection(name);
    String sid = (String) conns.getProperty(before, "SID");
    DBUtil.getInstance(conns.getConnection(TestHost.addConnection("lostdba", "system", SERVICE)))
      .execute("alter system kill session '" + sid + ",1'");
    assertThrows(SQLException.class, () -> before.createStatement().executeQuery("select 1 from dual"));

    // the program's own statements report their errors for their connection
    Future<?> handling = Gui.async(() -> DBUtil.getInstance(name).executeReturnOneCol("select 1 from dual"));
    assertTrue(Gui.press("Connection Lost", "Yes").startsWith("ORA-17008"));
    handling.get(10, TimeUnit.SECONDS);
    Connection after = conns.getConnection(name, false);
    assertNotSame(before, after);
    assertEquals("1", DBUtil.getInstance(after).executeReturnOneCol("select 1 from dual"));

    assertFalse(SQLExceptionListenerRegistry.handleSQLError(name, new SQLException("no table", "42000", 942)));
  }

  /**
   * Reconnect on a connection's node: Yes to closing the open session opens a new one; on a session that another one
   * killed, the node's context menu shows, and its Reconnect opens the session again without a question, which runs
   * statements. Each new session is set up as a first one (the login script runs on it, the preferred prefetch,
   * its SID), and "Reconnected" shows.
   */
  @Test
  void reconnectOpensNewSession() throws Exception
  {
    Connections conns = Connections.getInstance();
    String dba = TestHost.addConnection("reconndba", "system", SERVICE);
    String name = TestHost.addConnection("reconn", "hr", SERVICE);
    String sid = "select sys_context('USERENV','SID') from dual";
    conns.getConnection(dba);
    Db.setup(SERVICE, "hr", "create table reconn_log (sid varchar2(20))");
    Path script = Files.createTempFile("login", ".sql");
    Files.writeString(script, "insert into reconn_log values (sys_context('USERENV','SID'));\ncommit;\n");
    DBConfig cfg = DBConfig.getInstance();
    int fetch = cfg.getInt("ARRAYFETCHSIZE");
    cfg.putBoolean(DBConfig.GLOGIN, true);
    cfg.putString(DBConfig.GLOGIN_FILE, script.toString());
    cfg.putInt("ARRAYFETCHSIZE", 37);
    try
    {
      Connection first = conns.getConnection(name);
      NavigatorWindow window = NavTrees.navigator();
      NavigatorTreeNode node = NavTrees.connectionNode(window.getTree(), "reconn");
      String firstSid = Db.one(name, sid);
      assertSetUp(name, first, firstSid);
      Gui.performLater(Gui.action("DatabaseNavigator.RECONNECT"), NavTrees.select(window, node));
      Gui.press("Reconnect", "Yes");
      Gui.until("a new session", () -> {
        Connection c = conns.getConnection(name, false);
        return c != first ? c : null;
      });
      assertTrue(first.isClosed());
      String secondSid = Db.one(name, sid);
      assertNotEquals(firstSid, secondSid);
      Gui.press("Reconnected: reconn", "OK");
      Connection second = conns.getConnection(name, false);
      assertSetUp(name, second, secondSid);

      Db.sql(dba, "alter system kill session '" + secondSid + ",1'");
      ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
      Context ctx = NavTrees.select(window, node);
      Gui.onEdt(() -> menu.prepareShow(ctx));
      Gui.onEdt(() -> Gui.find(menu.getGUI(false), JMenuItem.class, i -> "Reconnect".equals(i.getText())).doClick());
      Gui.until("a session again", () -> {
        Connection c = conns.getConnection(name, false);
        return c != second ? c : null;
      });
      String thirdSid = Db.one(name, sid);
      assertNotEquals(secondSid, thirdSid);
      Gui.press("Reconnected: reconn", "OK");
      assertSetUp(name, conns.getConnection(name, false), thirdSid);
    }
    finally
    {
      cfg.putBoolean(DBConfig.GLOGIN, false);
      cfg.putInt("ARRAYFETCHSIZE", fetch);
    }
  }

  private static void assertSetUp(String name, Connection c, String sid) throws Exception
  {
    Gui.until("the login script on session " + sid, () -> "1".equals(Db.one(name, "select count(*) from reconn_log where sid = '" + sid + "'")));
    assertEquals(37, ((OracleConnection) c).getDefaultRowPrefetch());
    assertEquals(sid, Connections.getInstance().getProperty(c, "SID"));
  }

  /**
   * The script command pingall prints one line per connection, its name padded to column 50, then the time to
   * reach its database: a refused logon (a wrong password) still answers there, and so does a Basic connection kept as its
   * fields (host, port, service name, no URL); a URL that no driver takes does not.
   */
  @Test
  void pingAllListsEveryConnection() throws Exception
  {
    String name = TestHost.addConnection("pinged", "hr", SERVICE);
    DatabaseConnections store = DatabaseConnections.getInstance();
    TestHost.addConnection("pingwrong", "hr", SERVICE);
    Properties p = store.getProperties("pingwrong");
    p.setProperty("password", "wrong");
    store.updateConnection("pingwrong", "pingwrong", p);
    TestHost.addConnection("pingfields", "hr", SERVICE);
    p = store.getProperties("pingfields");
    p.remove("customUrl");
    store.updateConnection("pingfields", "pingfields", p);
    TestHost.addConnection("pingnowhere", "hr", SERVICE);
    p = store.getProperties("pingnowhere");
    p.setProperty("OracleConnectionType", "ADVANCED");
    p.setProperty("customUrl", "jdbc:nosuch:" + SERVICE);
    store.updateConnection("pingnowhere", "pingnowhere", p);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ScriptExecutor script = new ScriptExecutor("pingall\n", Connections.getInstance().getConnection(name));
    script.setOut(out);
    script.run();
    List<String> lines = Arrays.asList(out.toString().split("\\R"));
    for (String reached : new String[] { "pinged", "pingwrong", "pingfields" })
    {
      assertTrue(lines.stream().anyMatch(l -> l.matches(String.format("%-50s", reached) + "\\d+ms")), lines.toString());
    }
    assertTrue(lines.contains(String.format("%-50s-1ms", "pingnowhere")), lines.toString());
  }

  private static boolean autoCommit(Connection c)
  {
    try
    {
      return c.getAutoCommit();
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
