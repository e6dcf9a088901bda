/*
 * Checks that preference changes reach live state and that preference pages keep what is already
 * stored. The first test opens a registered connection and lets the event thread run its
 * listeners. It then writes compiler settings into DBConfig and polls the matching session
 * variables through session until they show up. The other tests start the test host and seed the
 * Preferences tree or DBConfig. They then open a config object or page and compare what it
 * reports, and their finally blocks put the earlier values back so later tests see the old
 * preferences.
 */
package oracle.dbtools.raptor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.ExtColumn;
import oracle.dbtools.raptor.config.ExtensionPanel;
import oracle.dbtools.raptor.config.ExternalEditorConfig;
import oracle.dbtools.raptor.config.ExternalEditorPanel;
import oracle.dbtools.raptor.config.NavigatorFilterConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;

import org.junit.jupiter.api.Test;

/** A changed PL/SQL compiler setting is applied at once to the sessions of the open connections; the other pages keep what is stored. */
class SettingsPropagationTest
{
  @Test
  void compilerSettingsReachOpenSessions() throws Exception
  {
    String name = TestHost.addConnection("lang_settings", "hr", "langsettings");
    Connection conn = Connections.getInstance().getConnection(name);
    // the program tells its listeners of the opened connection on the event thread
    Gui.onEdt(() -> null);
    // The single preference ALL=ENABLE is expected to show up in the session as "enable:all".
    // Gui.until keeps polling because the change reaches the session only after the listeners run.
    DBConfig.getInstance().putString("ALL", "ENABLE");
    Gui.until("warnings set", () -> "enable:all".equals(session(conn, "PLSQL_WARNINGS")));
    DBConfig.getInstance().putString("PLSQLOPTIMLEVEL", "1");
    Gui.until("optimize level set", () -> "1".equals(session(conn, "PLSQL_OPTIMIZE_LEVEL")));
  }

  /** Saving the navigator filter keeps the filter settings saved before it. */
  @Test
  void navigatorFilterSaveKeepsOtherSettings() throws Exception
  {
    TestHost.start();
    // The filter settings live in a structure keyed NAVIGATIONFILTER nested inside one of the same
    // key. Writing MYSQL/TABLE straight into it plays the part of a filter saved before the save
    // below.
    HashStructure stored = Preferences.getPreferences().getProperties()
        .getOrCreateHashStructure(NavigatorFilterConfig.NAVIGATIONFILTER).getOrCreateHashStructure(NavigatorFilterConfig.NAVIGATIONFILTER);
    stored.getOrCreateHashStructure(NavigatorFilterConfig.MYSQL).putBoolean("TABLE", true);
    NavigatorFilterConfig.getInstance().setFeatureEnabled(true);
    NavigatorFilterConfig.getInstance().putAllOracleElements(Collections.singletonMap("VIEW", (Object) Boolean.TRUE));
    // The instance is fetched again after the save, so the asserts check that the MySQL map still
    // holds TABLE alongside the newly stored VIEW.
    NavigatorFilterConfig config = NavigatorFilterConfig.getInstance();
    assertTrue(config.isFeatureEnabled());
    assertEquals(Collections.singletonMap("TABLE", true), config.getAllMySQLElements());
    assertEquals(Collections.singletonMap("VIEW", true), config.getAllOracleElements());
  }

  /** Two external editors stored for one extension: the page opens and lists both. */
  @Test
  void externalEditorPageListsTwoEditorsOfOneType() throws Exception
  {
    TestHost.start();
    HashStructure outer = Preferences.getPreferences().getProperties().getOrCreateHashStructure(ExternalEditorConfig.EXTERNALEDITOR);
    // The value stored before the test may be null; the finally block puts it back either way.
    Object before = outer.getObject(ExternalEditorConfig.EXTERNALEDITOR);
    try
    {
      // One extension maps to a list of two type and editor-path pairs, so the page should show
      // two rows.
      ExternalEditorConfig.getInstance().putAllElements(
          Collections.singletonMap("sql", Arrays.asList("text/x-sql", "/usr/bin/vi", "text/x-sql", "/usr/bin/emacs")));
      TraversableContext context = new TraversableContext(null, TraversableContext.FORWARD_TRAVERSAL);
      // The page is a Swing component, so it is built, entered and read on the event thread, and
      // its rows are handed back to the test thread.
      List<ExtColumn> rows = Gui.onEdt(() -> {
        ExternalEditorPanel page = new ExternalEditorPanel();
        page.onEntry(context);
        return page.getColumns();
      });
      assertEquals(2, rows.size());
    }
    finally
    {
      outer.putObject(ExternalEditorConfig.EXTERNALEDITOR, before);
    }
  }

  /** A location cell left without choosing a file keeps its location. */
  @Test
  void extensionLocationKeptWhenEditLeft() throws Exception
  {
    TestHost.start();
    DBConfig cfg = DBConfig.getInstance();
    Map<String, List<String>> before = cfg.getExtensions();
    cfg.putExtensions(Collections.singletonMap("REPORT", Collections.singletonList("/tmp/reports.xml")));
    try
    {
      TraversableContext context = new TraversableContext(null, TraversableContext.FORWARD_TRAVERSAL);
      List<ExtColumn> rows = Gui.onEdt(() -> {
        ExtensionPanel page = new ExtensionPanel();
        page.onEntry(context);
        JTable table = Gui.find(page, JTable.class);
        // This opens the location cell of the only row. Stopping the edit without choosing a file
        // must leave the stored path in place.
        table.editCellAt(0, 1);
        table.getCellEditor().stopCellEditing();
        return page.getColumns();
      });
      assertEquals("/tmp/reports.xml", rows.get(0).getName());
    }
    finally
    {
      cfg.putExtensions(before);
    }
  }

  /** The session value that ALTER SESSION SET gave the parameter on this connection (the database stand-in keeps it). */
  private static String session(Connection conn, String parameter)
  {
    // The parameter is read as a MySQL-style @ variable. Any failure, such as no such variable
    // yet, returns null, so the polling in the first test just keeps waiting.
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("select @" + parameter + " from dual"))
    {
      return rs.next() ? rs.getString(1) : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
