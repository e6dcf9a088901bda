package oracle.dbtools.raptor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.dialogs.security.UserObject;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;

import org.junit.jupiter.api.Test;

/** What a user may read decides the dictionary views the queries use and what an admin edits. */
class AccessTest
{
  private static final String SOURCE = "select text from all_source where owner = :OWNER and name = :NAME";

  private static Connection open(String name, String user) throws Exception
  {
    return Connections.getInstance().getConnection(TestHost.addConnection(name, user, "rdb"));
  }

  /** Only a user who may read DBA_OBJECTS gets the source query on the DBA views. */
  @Test
  void sourceQueryUsesDbaViewsOnlyForAdmins() throws Exception
  {
    Connection hr = open("db_hr", "hr");
    assertEquals(SOURCE, QueryUtils.promoteToDba(SOURCE, DefaultConnectionIdentifier.createIdentifier(hr)));
    Connection system = open("db_system", "system");
    assertEquals(SOURCE.replace("all_source", "dba_source"),
                 QueryUtils.promoteToDba(SOURCE, DefaultConnectionIdentifier.createIdentifier(system)));
  }

  /** Editing a user starts from its grants and tablespace; a revoked role is revoked. */
  @Test
  void userDialogStartsFromTheUsersGrants() throws Exception
  {
    open("db_hr", "hr");
    Connection system = open("db_system", "system");
    try (Statement s = system.createStatement())
    {
      s.execute("create role if not exists db_role");
      s.execute("grant db_role to hr");
    }
    UserObject user = new UserObject(system, "HR", true);
    assertEquals("USERS", user.getDefTableSpace());
    assertTrue(user.getRoles().get("DB_ROLE").isGranted());
    user.updateRole("DB_ROLE", false, false, false);
    String sql = user.getSql();
    assertTrue(sql.contains("REVOKE \"DB_ROLE\" FROM \"HR\";"), sql);
    assertFalse(sql.contains("GRANT \"DB_ROLE\""), sql);
  }
}
