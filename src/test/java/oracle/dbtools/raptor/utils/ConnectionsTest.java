/*
 * Tests that register connections through TestHost, then check them through the Connections
 * registry, DBUtil and the DatabaseConnections store. One test opens a connection and queries the
 * data dictionary. The other renames a connection and checks where its tracked project file ends
 * up.
 */
package oracle.dbtools.raptor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.model.Project;
import oracle.jdbc.OracleConnection;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

class ConnectionsTest
{
  /** A named connection opens through the registry as an Oracle connection and sees its own tables. */
  @Test
  void opensNamedConnectionAndListsOwnObjects() throws Exception
  {
    String name = TestHost.addConnection("conntest", "hr", "conntest");
    Connection conn = Connections.getInstance().getConnection(name);
    assertTrue(conn instanceof OracleConnection);
    assertTrue(Connections.getInstance().isOracle(conn));
    try (Statement s = conn.createStatement())
    {
      Db.execute(s, "create table conn_t (id number)");
    }
    // The data dictionary stores unquoted names in upper case, so the table created as conn_t is
    // looked up as CONN_T in all_objects.
    assertEquals("TABLE", DBUtil.getInstance(conn).executeReturnOneCol(
        "select object_type from all_objects where owner = user and object_name = 'CONN_T'"));
  }

  /** Renaming a connection renames its project file to the name getProject gives it, in the store's folder. */
  @Test
  void renameKeepsTheProjectFileName() throws Exception
  {
    // Removing conn_ren2 first keeps the rename from meeting that name if an earlier run left it
    // behind.
    TestHost.removeConnections("conn_ren2");
    // The Project is fetched before the rename, so the assertion checks that this same object's
    // URL now carries the new name.
    Project project = ProjectTracker.getProject(TestHost.addConnection("conn_ren", "hr", "conntest"));
    DatabaseConnections store = DatabaseConnections.getInstance();
    store.updateConnection("conn_ren", "conn_ren2", store.getProperties("conn_ren"));
    Gui.settle();
    String path = project.getURL().getPath();
    assertTrue(path.endsWith("/projects/IdeConnections/conn_ren2.jpr"), path);
  }
}
