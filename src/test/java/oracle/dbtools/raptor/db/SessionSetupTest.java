/*
 * Two tests open sessions through the IDE's connection manager and check what the database reports
 * afterwards. The first registers a connection, marks it as Oracle in the connection store and
 * sets a date mask in the shared config before opening the session. It then compares the visible
 * dialogs with a snapshot taken beforehand. The second runs the Toggle PL/Scope action on its own
 * thread, answers its dialog from the test thread, and reads the changed parameter back.
 */
package oracle.dbtools.raptor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.dialogs.actions.TogglePLScope;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** A new session takes the session settings and the user's NLS settings, and reports no error; Toggle PL/Scope changes one. */
class SessionSetupTest
{
  @Test
  void newSessionTakesTheUsersSettingsWithoutErrorDialogs() throws Exception
  {
    String name = TestHost.addConnection("db_setup", "hr", "rdb");
    DatabaseConnections store = DatabaseConnections.getInstance();
    // The stored properties are read, changed and written back under the same name before the
    // connection is first opened, so the session opens as an Oracle connection.
    Properties p = store.getProperties("db_setup");
    p.setProperty("RaptorConnectionType", "Oracle");
    store.updateConnection("db_setup", "db_setup", p);

    DBConfig cfg = DBConfig.getInstance();
    // The previous mask is kept so that the finally block can put it back, because the config is
    // shared with other tests.
    String dateFormat = cfg.getString("NLS_DATE_FORM");
    // Dialogs that are already showing form the baseline, so only dialogs opened during session
    // setup count.
    List<Window> before = dialogs();
    try
    {
      // The mask is set before the connection opens; the NLS query below shows whether the session
      // took it.
      cfg.putString("NLS_DATE_FORM", "YYYY-MM-DD");
      Connection c = Connections.getInstance().getConnection(name);
      // error dialogs are queued on the event thread
      SwingUtilities.invokeAndWait(() -> { });
      SwingUtilities.invokeAndWait(() -> { });
      List<Window> shown = dialogs();
      // Removing the baseline leaves only the dialogs that opened after the snapshot.
      shown.removeAll(before);
      assertTrue(shown.isEmpty(), "no dialog while the session is set up: " + shown);

      assertNotNull(Connections.getInstance().getProperty(c, "SID"));
      // When the provider is of another kind, the NLS check is skipped rather than failed.
      assumeTrue(NLSProvider.getProvider(c) instanceof OracleNLSProvider, "Oracle connections have the Oracle NLS provider");
      assertEquals("YYYY-MM-DD", DBUtil.getInstance(c).executeReturnOneCol(
        "select value from nls_session_parameters where parameter = 'NLS_DATE_FORMAT'"));
    }
    finally
    {
      // This runs even when an assertion fails, so the mask never leaks into later tests.
      cfg.putString("NLS_DATE_FORM", dateFormat);
    }
  }

  /** Toggle PL/Scope tells the session's setting (IDENTIFIERS:NONE) and turns it to IDENTIFIERS:ALL. */
  @Test
  void togglePlScopeFlipsTheSessionSetting() throws Exception
  {
    String name = TestHost.addConnection("db_plscope", "hr", "rdb");
    DBUtil db = DBUtil.getInstance(Connections.getInstance().getConnection(name));
    // Starting from NONE gives the toggle a known value to flip.
    db.execute("alter session set plscope_settings = 'IDENTIFIERS:NONE'");
    TogglePLScope toggle = new TogglePLScope();
    toggle.setDBObject(new DBObject(DBURLFormatHelper.getURL("sqldev.nav", name)));
    // The action shows a dialog, so it runs off the test thread. Gui.press waits for the
    // PLSCOPE_SETTINGS dialog, presses OK and returns its message.
    Thread launched = new Thread(toggle::launch);
    launched.start();
    assertEquals(Messages.getString("TogglePLScope.9") + Messages.getString("TogglePLScope.11"), Gui.press("PLSCOPE_SETTINGS", "OK"));
    // Waits at most ten seconds. A timeout does not throw, so the query below would then see
    // whatever value the session has at that moment.
    launched.join(10000);
    assertEquals("IDENTIFIERS:ALL", db.executeReturnOneCol("select value from v$parameter where name = 'plscope_settings'"));
  }

  /**
   * Gives a fresh list of every Dialog currently showing, which serves as the before and after
   * snapshots.
   */
  private static List<Window> dialogs()
  {
    List<Window> showing = new ArrayList<>();
    for (Window w : Arrays.asList(Window.getWindows()))
    {
      if (w instanceof Dialog && w.isShowing())
      {
        showing.add(w);
      }
    }
    return showing;
  }
}
