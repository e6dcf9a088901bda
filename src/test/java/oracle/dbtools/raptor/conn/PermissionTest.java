/*
 * Checks what PermissionRegistry answers for create, alter and drop on DBObjects built from
 * navigator URLs. It checks first as the owning user, then after the stored connection's role is
 * set to SYSDBA. It also checks that an Oracle connection gets the OracleNLSProvider. object()
 * builds a schema and type folder URL on the connection, then the object's URL under that folder.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.sql.Statement;
import java.util.Properties;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.util.objectpriv.PermissionRegistry;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** Whether the user may create, alter or drop an object; and the Oracle type of Oracle connections. */
class PermissionTest
{
  private static DBObject object(String conn, String schema, String type, String name)
  {
    URL folder = DBURLFormatHelper.getURL("sqldev.nav", conn, null, schema, type);
    return new DBObject(DBURLFormatHelper.getURL(folder, name));
  }

  @Test
  void ownerAndSysdbaMayChangeOthersOnlyWithAHandler() throws Exception
  {
    String q = Db.oracle("perm_a", "permu", "connperm");
    try (Statement s = Db.open(q).createStatement())
    {
      Db.execute(s, "create table perm_t (id number)");
    }
    // Schema and object names are in upper case, as the data dictionary holds them.
    DBObject own = object(q, "PERMU", "TABLE", "PERM_T");
    assertTrue(PermissionRegistry.canCreate(own));
    assertTrue(PermissionRegistry.canAlter(own));
    assertTrue(PermissionRegistry.canDrop(own));
    // another schema's object of a type without a check handler
    assertFalse(PermissionRegistry.canAlter(object(q, "OTHER", "CLUSTER", "C1")));

    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties("perm_a");
    p.setProperty("role", "SYSDBA");
    // Saving the SYSDBA role into the stored connection properties makes the same alter check that
    // failed above succeed below.
    store.updateConnection("perm_a", "perm_a", p);
    assertTrue(PermissionRegistry.canAlter(object(q, "OTHER", "CLUSTER", "C1")));
  }

  /** The Oracle connection type's details give Oracle connections the Oracle NLS handling. */
  @Test
  void oracleConnectionsGetTheOracleNlsProvider() throws Exception
  {
    String q = Db.oracle("perm_nls", "permu", "connperm");
    assertTrue(NLSProvider.getProvider(Db.open(q)) instanceof OracleNLSProvider);
  }
}
