// Stand-in for the maker's database (not used here): GRANT and REVOKE of object privileges on what H2 does not have, directories (Directories) and PL/SQL units (PlsqlUnits). The stand-in keeps them in SYS.OBJAUTH$ (dictionary.sql), which ALL_TAB_PRIVS, DBA_TAB_PRIVS and ALL_DIRECTORIES read; a grant on any other object goes to H2. The owner or an admin grants; a grant with the grant option does not let its grantee grant on. GRANT and REVOKE of the role DBA set and clear the grantee's H2 admin flag, by which a user holds DBA (dictionary.sql). System privileges, which H2 has not (but its own ALTER ANY SCHEMA), are an admin's to grant and are kept in SYS.SYSAUTH$, which DBA_SYS_PRIVS and SESSION_PRIVS read.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.stub.PlsqlText.Token;

final class Grants
{
  private Grants()
  {
  }

  /** GRANT or REVOKE of privileges ON an object, of the role DBA or of system privileges (names of more than one word, unlike a role's). */
  static boolean takes(String head)
  {
    return head.matches("(?is)(?:GRANT|REVOKE)\\s.*?\\sON\\s.*|(?:GRANT|REVOKE)\\s+(?:DBA|\"DBA\")\\s+(?:TO|FROM)\\s.*"
                        + "|(?:GRANT|REVOKE)\\s+\\w+\\s+(?!(?:TO|FROM)\\s)\\w.*");
  }

  /** GRANT privileges ON [DIRECTORY] [schema.]name TO grantees [WITH GRANT OPTION], REVOKE privileges ON ... FROM grantees. */
  static void run(ConnectionHandler conn, String sql) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(sql);
    boolean grant = t.get(0).is("GRANT");
    if (t.get(1).name().equals("DBA") && (t.get(2).is("TO") || t.get(2).is("FROM")))
    {
      // the grantee's H2 admin flag, which H2 lets only an admin set; H2 makes no role an admin
      String user;
      try (Connection admin = H2Bridge.admin(conn.url()))
      {
        user = Users.h2User(admin, t.get(3).name());
        if (user == null)
        {
          throw PlsqlUnits.count(admin, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", t.get(3).name()) > 0
                ? Users.notEnabled(sql, t.get(0))
                : new SQLException("ORA-01917: user or role '" + t.get(3).name() + "' does not exist", "42000", 1917);
        }
      }
      try (Statement s = conn.h2().createStatement())
      {
        s.execute("ALTER USER " + H2Bridge.quote(user) + " ADMIN " + grant);
      }
      return;
    }
    int on = 1;
    while (on < t.size() && !t.get(on).is("ON"))
    {
      on++;
    }
    if (on == t.size())
    {
      systemPrivileges(conn, sql, t, grant);
      return;
    }
    boolean directory = t.get(on + 1).is("DIRECTORY");
    int at = on + (directory ? 2 : 1);
    String[] session = PlsqlUnits.session(conn.h2());
    String owner = directory ? "SYS" : session[1];
    String name = t.get(at).name();
    if (!directory && t.get(at + 1).is("."))
    {
      owner = name;
      name = t.get(at + 2).name();
      at += 2;
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      String type = directory ? "DIRECTORY" : null;
      if (directory && PlsqlUnits.count(admin, "SELECT COUNT(*) FROM SYS.DIR$ WHERE DIRECTORY_NAME = ?", name) == 0)
      {
        throw new SQLException("ORA-00942: table or view does not exist", "42000", 942);
      }
      if (!directory)
      {
        try (PreparedStatement ps = admin.prepareStatement("SELECT OBJECT_TYPE FROM SYS.PLSQL$OBJECT WHERE OWNER = ? AND OBJECT_NAME = ? "
                                                           + "AND OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION', 'PACKAGE', 'TYPE')"))
        {
          ps.setString(1, owner);
          ps.setString(2, name);
          try (ResultSet rs = ps.executeQuery())
          {
            type = rs.next() ? rs.getString(1) : null;
          }
        }
      }
      if (type == null)
      {
        // one of H2's own objects
        try (Statement s = conn.h2().createStatement())
        {
          s.execute(SqlText.of(sql).sql);
        }
        return;
      }
      if (!session[0].equals(Users.h2User(admin, owner)) && !"TRUE".equals(session[2]))
      {
        throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
      }
      List<String> valid = directory ? List.of("READ", "WRITE", "EXECUTE") : List.of("EXECUTE", "DEBUG");
      List<String> privileges = new ArrayList<>();
      boolean all = false;
      for (int i = 1; i < on; i++)
      {
        all |= t.get(i).is("ALL");
        if (!t.get(i).is(",") && !t.get(i).is("ALL") && !t.get(i).is("PRIVILEGES"))
        {
          if (!valid.contains(t.get(i).up()))
          {
            throw directory ? new SQLException("ORA-22928: invalid privilege on directories", "42000", 22928)
                  : new SQLException("ORA-02225: only EXECUTE and DEBUG privileges are valid for procedures", "42000", 2225);
          }
          privileges.add(t.get(i).up());
        }
      }
      if (all)
      {
        privileges = valid;
      }
      List<String> grantees = new ArrayList<>();
      int i = at + 2;
      for (; i < t.size() && !t.get(i).is("WITH") && !t.get(i).is("CASCADE") && !t.get(i).is("FORCE") && !t.get(i).is(";"); i++)
      {
        if (!t.get(i).is(","))
        {
          grantees.add(t.get(i).name());
        }
      }
      boolean grantable = i + 1 < t.size() && t.get(i).is("WITH") && t.get(i + 1).is("GRANT");
      for (String grantee : grantees)
      {
        exists(admin, grantee);
        for (String p : privileges)
        {
          if (grant)
          {
            PlsqlUnits.update(admin, "MERGE INTO SYS.OBJAUTH$ (OWNER, NAME, TYPE, GRANTOR, GRANTEE, PRIVILEGE, GRANTABLE) "
              + "KEY (OWNER, NAME, GRANTEE, PRIVILEGE) VALUES (?, ?, ?, ?, ?, ?, ?)", owner, name, type, session[0], grantee, p,
              grantable ? "YES" : "NO");
          }
          else if (PlsqlUnits.update(admin, "DELETE FROM SYS.OBJAUTH$ WHERE OWNER = ? AND NAME = ? AND GRANTEE = ? AND PRIVILEGE = ?",
                                     owner, name, grantee, p) == 0 && !all)
          {
            throw new SQLException("ORA-01927: cannot REVOKE privileges you did not grant", "42000", 1927);
          }
        }
      }
    }
  }

  /**
   * GRANT system privileges TO grantees [WITH ADMIN OPTION], REVOKE system privileges FROM grantees, kept in SYS.SYSAUTH$;
   * one of H2's own right, or of a name that the privilege map lacks, goes to H2.
   */
  private static void systemPrivileges(ConnectionHandler conn, String sql, List<Token> t, boolean grant) throws SQLException
  {
    StringBuilder names = new StringBuilder();
    int i = 1;
    for (; !t.get(i).is(grant ? "TO" : "FROM"); i++)
    {
      names.append(' ').append(t.get(i).up());
    }
    String[] privileges = names.toString().trim().split(" , ");
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      for (String p : privileges)
      {
        if (p.equals("ALTER ANY SCHEMA") || PlsqlUnits.count(admin, "SELECT COUNT(*) FROM SYS.SYSTEM_PRIVILEGE_MAP WHERE NAME = ?", p) == 0)
        {
          try (Statement s = conn.h2().createStatement())
          {
            s.execute(SqlText.of(sql).sql);
          }
          return;
        }
      }
      if (!"TRUE".equals(PlsqlUnits.session(conn.h2())[2]))
      {
        throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
      }
      List<String> grantees = new ArrayList<>();
      for (i++; i < t.size() && !t.get(i).is("WITH") && !t.get(i).is(";"); i++)
      {
        if (!t.get(i).is(","))
        {
          // each grantee is checked before any is granted to, as the statement fails whole
          exists(admin, t.get(i).name());
          grantees.add(t.get(i).name());
        }
      }
      boolean adminOption = i + 1 < t.size() && t.get(i).is("WITH") && t.get(i + 1).is("ADMIN");
      for (String grantee : grantees)
      {
        for (String p : privileges)
        {
          if (grant)
          {
            PlsqlUnits.update(admin, "MERGE INTO SYS.SYSAUTH$ (GRANTEE, PRIVILEGE, ADMIN_OPTION) KEY (GRANTEE, PRIVILEGE) VALUES (?, ?, ?)",
                              grantee, p, adminOption ? "YES" : "NO");
          }
          else if (PlsqlUnits.update(admin, "DELETE FROM SYS.SYSAUTH$ WHERE GRANTEE = ? AND PRIVILEGE = ?", grantee, p) == 0)
          {
            throw new SQLException("ORA-01952: system privileges not granted to '" + grantee + "'", "42000", 1952);
          }
        }
      }
    }
  }

  /** ORA-01917 unless a user (by its name as created) or a role has the name. */
  private static void exists(Connection admin, String grantee) throws SQLException
  {
    if (Users.h2User(admin, grantee) == null
        && PlsqlUnits.count(admin, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", grantee) == 0)
    {
      throw new SQLException("ORA-01917: user or role '" + grantee + "' does not exist", "42000", 1917);
    }
  }
}
