/*
 * Drives the IDE's service and utility classes against the test host and its database, then checks
 * the outcome through the Gui helper (pressing dialog buttons, polling with until) or by querying
 * the database. Calls that block on a dialog run through Gui.async, so this thread can press the
 * dialog's button and then read the Future within 10 seconds. Tests that create a table or a
 * stored definition first remove what an earlier run left, so the same database and store can be
 * used again. Every database connection here points at the one service in SERVICE, each under its
 * own connection name.
 */
package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.sql.Connection;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.monitor.MonitorSql;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.service.impl.DBViewerImpl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RunPrivilegedScript;
import oracle.dbtools.raptor.utils.persistence.PersistenceFactory;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The service API, running statements after a preview, and stored connection definitions. */
class ServicesTest
{
  /**
   * The database service of every connection in these tests; the connection names differ per test,
   * so registrations do not clash.
   */
  private static final String SERVICE = "coreservices";

  /** Asking the viewer service about a connection that does not exist says so. */
  @Test
  void viewerServiceReportsUnknownConnection() throws Exception
  {
    TestHost.start();
    // The connection part names no registered connection, so show raises an error dialog instead
    // of opening an editor; the name it reports is NOPE.
    new DBViewerImpl().show("IdeConnections%23NOPE", "EMP", "TABLE");
    // Gui.press answers the dialog titled by SERVICE_ERROR with OK and returns its message, which
    // is compared below.
    String message = Gui.press(CommonArb.getString("SERVICE_ERROR"), "OK");
    assertEquals(CommonArb.format("SERVICE_CONNECTION_DOESNT_EXIST", "NOPE"), message);
  }

  /** The viewer service opens the object of the connection's user in the object viewer. */
  @Test
  void viewerServiceOpensTheObject() throws Exception
  {
    String name = TestHost.addConnection("services", "hr", SERVICE);
    Editors.closeAll();
    // "if not exists" lets a rerun reuse the table of an earlier run instead of failing.
    DBUtil.getInstance(Connections.getInstance().getConnection(name)).execute("create table if not exists svc_t (a number)");
    // The viewer opens asynchronously, which is why the check below polls.
    new DBViewerImpl().show(name, "SVC_T", "TABLE");
    Gui.until("the viewer of HR.SVC_T", () -> {
      // Gui.until repeats this check until it gives true; the viewer node can still be null while
      // an editor loads, hence the null test.
      for (Editor e : EditorManager.getEditorManager().getAllEditors())
      {
        if (e instanceof AsynchronousViewerEditor && ((AsynchronousViewerEditor) e).getViewerNode() != null
            && "SVC_T".equals(((AsynchronousViewerEditor) e).getViewerNode().getDBObject().getObjectName()))
        {
          // The first editor found for SVC_T decides: the check passes only if its schema is HR,
          // the connection's user.
          return "HR".equals(((AsynchronousViewerEditor) e).getViewerNode().getDBObject().getSchemaName());
        }
      }
      return false;
    });
  }

  /** The SQL Monitor report of a session, read on a session of its own, is shown in a dialog, to a DBA and to its own user. */
  @ParameterizedTest
  @ValueSource(strings = { "system", "hr" })
  void sqlMonitorShowsTheSessionsReport(String user) throws Exception
  {
    String name = TestHost.addConnection("monitor_" + user, user, SERVICE);
    Connection conn = Connections.getInstance().getConnection(name);
    // This session's SID, so the report can be tied to this session in the check below.
    String sid = (String) Connections.getInstance().getProperty(conn, "SID");
    // monitor shows the report in a dialog titled by MonitorSql.4; the test waits for that dialog
    // and then for the editor pane inside it.
    MonitorSql.monitor(name, conn);
    Dialog box = Gui.dialog(Dialog.class, Messages.getString("MonitorSql.4"));
    JEditorPane report = Gui.until("the report", () -> Gui.find(box, JEditorPane.class));
    // Runs of whitespace collapse to one space, so the HTML check ignores line breaks and
    // indentation: "Session </th>\n  <td> 42" becomes "Session </th> <td> 42".
    String text = report.getText().replaceAll("\\s+", " ");
    // The report must name this session's SID and the user in upper case.
    assertTrue(text.contains("SQL Monitor Report") && text.contains("Session </th> <td> " + sid + " </td>") && text.contains(user.toUpperCase()), text);
    Gui.press(Messages.getString("MonitorSql.4"), "OK");
    // The test ends only once the report has stopped showing.
    Gui.until("the report closed", () -> !report.isShowing());
  }

  /** Statements run only after the preview is confirmed; the preview shows them ";"-terminated. */
  @Test
  void previewedStatementsRunOnlyWhenConfirmed() throws Exception
  {
    String name = TestHost.addConnection("privileged", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    // a re-run finds the table of the first run
    DBUtil.getInstance(c).execute("drop table if exists priv_t");
    String[] sql = { "create table priv_t (x int)", "insert into priv_t values (1)" };

    // runWithPreview waits for the preview's answer, so it runs through Gui.async while this
    // thread answers the question.
    Future<Boolean> declined = Gui.async(() -> RunPrivilegedScript.runWithPreview(sql, c));
    Gui.press("Run these statements?", "No");
    assertFalse(declined.get(10, TimeUnit.SECONDS));
    // After No the call gave false and neither statement ran: user_tables has no PRIV_T.
    assertEquals("0", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from user_tables where table_name = 'PRIV_T'"));

    Future<Boolean> confirmed = Gui.async(() -> RunPrivilegedScript.runWithPreview(sql, c));
    Gui.press("Run these statements?", "Yes");
    // After Yes both statements run in order (create, then insert), so the count below is 1.
    assertTrue(confirmed.get(10, TimeUnit.SECONDS));
    assertEquals("1", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from priv_t"));
  }

  /** Connection definitions are stored under "type/name", listed, read back, replaced and removed; duplicates are refused. */
  @Test
  void storedDefinitionsKeepTheirNames() throws Exception
  {
    // A binding name joins type and name with a slash: ("t", "a") gives "t/a".
    assertEquals("t/a", PersistenceFactory.getBindingName("t", "a"));
    // getConnectionName strips the type prefix: "t/a/b" under type "t" gives "a/b"; a binding of
    // another type gives null.
    assertEquals("a/b", PersistenceFactory.getConnectionName("t", "t/a/b"));
    assertNull(PersistenceFactory.getConnectionName("x", "t/a"));

    TestHost.start();
    NSConnections store = NSConnections.getInstance();
    // a re-run finds the definition of the first run
    if (Arrays.asList(store.listConnections()).contains("kv1"))
    {
      // Removes the definition an earlier run left, so the add below is not refused as a
      // duplicate.
      store.removeConnection("kv1");
    }
    // The second argument is what getHosts reads back.
    store.addConnection("kv1", new NSConnectionInfo("kv1", "localhost:5000", "kvstore", "admin"));
    assertTrue(Arrays.asList(store.listConnections()).contains("kv1"));
    assertEquals("localhost:5000", store.getConnectionInfo("kv1").getHosts());
    // Adding again under a stored name throws NSConnectionException.
    assertThrows(NSConnectionException.class,
                 () -> store.addConnection("kv1", new NSConnectionInfo("kv1", "other:1", "kvstore", "admin")));

    // modifyConnection replaces the stored definition under the same name, so getHosts now reads
    // the new value.
    store.modifyConnection("kv1", new NSConnectionInfo("kv1", "localhost:6000", "kvstore", "admin"));
    assertEquals("localhost:6000", store.getConnectionInfo("kv1").getHosts());
    store.removeConnection("kv1");
    assertFalse(Arrays.asList(store.listConnections()).contains("kv1"));
  }
}
