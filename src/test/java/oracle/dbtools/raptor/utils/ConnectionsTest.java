package oracle.dbtools.raptor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.TestHost;
import oracle.jdbc.OracleConnection;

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
    assertEquals("TABLE", DBUtil.getInstance(conn).executeReturnOneCol(
        "select object_type from all_objects where owner = user and object_name = 'CONN_T'"));
  }
}
