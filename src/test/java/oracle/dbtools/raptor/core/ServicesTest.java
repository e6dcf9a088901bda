package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnectionInfo;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.service.impl.DBViewerImpl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RunPrivilegedScript;
import oracle.dbtools.raptor.utils.persistence.PersistenceFactory;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** CORE-22, 23 and 35: the service API, running statements after a preview, and stored connection definitions. */
class ServicesTest
{
  private static final String SERVICE = "coreservices";

  /** CORE-22: asking the viewer service about a connection that does not exist says so. */
  @Test
  void viewerServiceReportsUnknownConnection() throws Exception
  {
    TestHost.start();
    new DBViewerImpl().show("IdeConnections%23NOPE", "EMP", "TABLE");
    String message = Ui.press(CommonArb.getString("SERVICE_ERROR"), "OK");
    assertEquals(CommonArb.format("SERVICE_CONNECTION_DOESNT_EXIST", "NOPE"), message);
  }

  /** CORE-23: statements run only after the preview is confirmed; the preview shows them ";"-terminated. */
  @Test
  void previewedStatementsRunOnlyWhenConfirmed() throws Exception
  {
    String name = TestHost.addConnection("privileged", "hr", SERVICE);
    Connection c = Connections.getInstance().getConnection(name);
    String[] sql = { "create table priv_t (x int)", "insert into priv_t values (1)" };

    Future<Boolean> declined = Ui.async(() -> RunPrivilegedScript.runWithPreview(sql, c));
    Ui.press("Run these statements?", "No");
    assertFalse(declined.get(10, TimeUnit.SECONDS));
    assertEquals("0", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from user_tables where table_name = 'PRIV_T'"));

    Future<Boolean> confirmed = Ui.async(() -> RunPrivilegedScript.runWithPreview(sql, c));
    Ui.press("Run these statements?", "Yes");
    assertTrue(confirmed.get(10, TimeUnit.SECONDS));
    assertEquals("1", DBUtil.getInstance(c).executeReturnOneCol("select count(*) from priv_t"));
  }

  /** CORE-35: connection definitions are stored under "type/name", listed, read back, replaced and removed; duplicates are refused. */
  @Test
  void storedDefinitionsKeepTheirNames() throws Exception
  {
    assertEquals("t/a", PersistenceFactory.getBindingName("t", "a"));
    assertEquals("a/b", PersistenceFactory.getConnectionName("t", "t/a/b"));
    assertNull(PersistenceFactory.getConnectionName("x", "t/a"));

    TestHost.start();
    NSConnections store = NSConnections.getInstance();
    store.addConnection("kv1", new NSConnectionInfo("kv1", "localhost:5000", "kvstore", "admin"));
    assertTrue(Arrays.asList(store.listConnections()).contains("kv1"));
    assertEquals("localhost:5000", store.getConnectionInfo("kv1").getHosts());
    assertThrows(NSConnectionException.class,
                 () -> store.addConnection("kv1", new NSConnectionInfo("kv1", "other:1", "kvstore", "admin")));

    store.modifyConnection("kv1", new NSConnectionInfo("kv1", "localhost:6000", "kvstore", "admin"));
    assertEquals("localhost:6000", store.getConnectionInfo("kv1").getHosts());
    store.removeConnection("kv1");
    assertFalse(Arrays.asList(store.listConnections()).contains("kv1"));
  }
}
