// Stand-in for the maker's database (not used here): CREATE USER and ALTER USER for what H2 keeps of a user, and CREATE ROLE with a password and ALTER ROLE's password, which H2's roles lack; a zero-length name is refused. H2 upper-cases every user name: the name of CREATE USER "name" as given (other than upper case) is kept as the H2 user's remark, which the user views show and by which ALTER USER and the logon find the user (a user of the upper-case name cannot be made beside it: its logon is refused, H2Bridge). IDENTIFIED BY changes the user's H2 password (as typed, quoted or not), which the next logon must give; the clauses about storage and the account are taken where they state what DBA_USERS and DBA_TS_QUOTAS show (the one tablespace USERS, an open account, an unlimited quota on USERS), since the stand-in has no other tablespace and no account locking, and DEFAULT ROLE where it names every role granted to the user (each a default one in DBA_ROLE_PRIVS); any other is refused.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.jdbc.stub.PlsqlText.Token;

final class Users
{
  private Users()
  {
  }

  static boolean takes(String head)
  {
    return head.matches("(?is)(?:CREATE|ALTER)\\s+(?:USER|ROLE)\\b.*");
  }

  static void run(ConnectionHandler conn, String sql) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(sql);
    String user = t.get(2).name();
    if (user.isEmpty())
    {
      throw new SQLException("ORA-01741: illegal zero-length identifier", "42000", 1741);
    }
    if (t.get(1).is("ROLE") && t.get(0).is("ALTER"))
    {
      alterRole(conn, sql, t);
    }
    else if (t.get(1).is("ROLE"))
    {
      createRole(conn, sql, t);
    }
    else if (t.get(0).is("CREATE"))
    {
      if (t.size() < 4 || !t.get(3).is("IDENTIFIED"))
      {
        throw new SQLException("ORA-01938: IDENTIFIED BY must be specified for CREATE USER", "42000", 1938);
      }
      // H2 makes the user IDENTIFIED BY password (upper-cased, unless quoted); the password as typed and the clauses
      // after it are set as ALTER USER sets them
      int rest = t.get(4).is("BY") ? 6 : 5;
      try (Statement s = conn.h2().createStatement())
      {
        s.execute(SqlText.of(rest < t.size() ? sql.substring(0, t.get(rest).start) : sql).sql);
      }
      if (!user.equals(user.toUpperCase(Locale.ROOT)))
      {
        try (PreparedStatement ps = conn.h2().prepareStatement("COMMENT ON USER " + H2Bridge.quote(user) + " IS ?"))
        {
          ps.setString(1, user);
          ps.execute();
        }
      }
      try
      {
        alter(conn, sql, t, user, 3);
      }
      catch (SQLException e)
      {
        // a clause refused fails the whole statement, as on the server
        try (Statement s = conn.h2().createStatement())
        {
          s.execute("DROP USER " + H2Bridge.quote(user));
        }
        throw e;
      }
    }
    else
    {
      alter(conn, sql, t, user, 3);
    }
  }

  /**
   * CREATE ROLE name [IDENTIFIED BY password]: H2's roles have no password, so the role is made without the clause, and
   * its remark PASSWORD keeps that one is required (DBA_ROLES); the password is not kept, as no role is enabled here
   * (SET ROLE).
   */
  private static void createRole(ConnectionHandler conn, String sql, List<Token> t) throws SQLException
  {
    int i = 3;
    while (i < t.size() && !t.get(i).is("IDENTIFIED"))
    {
      i++;
    }
    if (i < t.size() && (!t.get(i + 1).is("BY") || i + 3 < t.size() && !t.get(i + 3).is(";")))
    {
      throw notEnabled(sql, t.get(i));
    }
    try (Statement s = conn.h2().createStatement())
    {
      s.execute(SqlText.of(i < t.size() ? sql.substring(0, t.get(i).start) : sql).sql);
    }
    if (i < t.size())
    {
      try (PreparedStatement ps = conn.h2().prepareStatement("COMMENT ON ROLE " + H2Bridge.quote(t.get(i - 1).name()) + " IS ?"))
      {
        ps.setString(1, "PASSWORD");
        ps.execute();
      }
    }
  }

  /** ALTER ROLE name IDENTIFIED BY password | NOT IDENTIFIED: the remark by which DBA_ROLES tells whether a password is required. */
  private static void alterRole(ConnectionHandler conn, String sql, List<Token> t) throws SQLException
  {
    boolean by = t.get(3).is("IDENTIFIED") && t.get(4).is("BY");
    int end = by ? 6 : 5;
    if (!by && !(t.get(3).is("NOT") && t.get(4).is("IDENTIFIED")) || end < t.size() && !t.get(end).is(";"))
    {
      throw notEnabled(sql, t.get(3));
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      if (PlsqlUnits.count(admin, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.ROLES WHERE ROLE_NAME = ?", t.get(2).name()) == 0)
      {
        throw new SQLException("ORA-01919: role '" + t.get(2).name() + "' does not exist", "42000", 1919);
      }
    }
    try (PreparedStatement ps = conn.h2().prepareStatement("COMMENT ON ROLE " + H2Bridge.quote(t.get(2).name()) + " IS ?"))
    {
      ps.setString(1, by ? "PASSWORD" : null);
      ps.execute();
    }
  }

  /** The H2 user of the user's name as created (its remark, else its H2 name); null when there is none. */
  static String h2User(Connection c, String name) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement("SELECT USER_NAME FROM INFORMATION_SCHEMA.USERS WHERE COALESCE(REMARKS, USER_NAME) = ?"))
    {
      ps.setString(1, name);
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  /** ORA-00439 for the clause of the statement that starts at the token, up to the statement's end or line's. */
  static SQLException notEnabled(String sql, Token from)
  {
    return new SQLException("ORA-00439: feature not enabled: " + sql.substring(from.start).split("[;\n]")[0].trim(), "99999", 439);
  }

  /** The roles granted to the user of the name as created, as DBA_ROLE_PRIVS shows them to the admin. */
  private static Set<String> roles(ConnectionHandler conn, String user) throws SQLException
  {
    Set<String> roles = new HashSet<>();
    try (Connection admin = H2Bridge.admin(conn.url());
         PreparedStatement ps = admin.prepareStatement("SELECT GRANTED_ROLE FROM SYS.DBA_ROLE_PRIVS WHERE GRANTEE = ?"))
    {
      ps.setString(1, user);
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
        {
          roles.add(rs.getString(1));
        }
      }
    }
    return roles;
  }

  /**
   * ALTER USER name [IDENTIFIED BY password] [DEFAULT TABLESPACE USERS] [ACCOUNT UNLOCK] [QUOTA UNLIMITED ON USERS]
   * [DEFAULT ROLE role, ...] ..., its clauses from the token from on.
   */
  private static void alter(ConnectionHandler conn, String sql, List<Token> t, String user, int from) throws SQLException
  {
    String[] session = PlsqlUnits.session(conn.h2());
    String h2user = h2User(conn.h2(), user);
    if (!session[0].equals(h2user) && !"TRUE".equals(session[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    if (h2user == null)
    {
      throw new SQLException("ORA-01918: user '" + user + "' does not exist", "42000", 1918);
    }
    String password = null;
    for (int i = from; i < t.size() && !t.get(i).is(";"); i++)
    {
      if (t.get(i).is("IDENTIFIED") && t.get(i + 1).is("BY"))
      {
        // a quoted password as written, an unquoted one as typed (passwords are case-sensitive)
        password = t.get(i + 2).kind == PlsqlText.QUOTED ? t.get(i + 2).name() : t.get(i + 2).text;
        i += 2;
      }
      else if (t.get(i).is("ACCOUNT") && t.get(i + 1).is("UNLOCK"))
      {
        i++;
      }
      else if (t.get(i).is("DEFAULT") && t.get(i + 1).is("TABLESPACE") || t.get(i).is("QUOTA") && t.get(i + 1).is("UNLIMITED"))
      {
        i += t.get(i).is("QUOTA") ? 3 : 2;
        if (!t.get(i).name().equals("USERS"))
        {
          throw new SQLException("ORA-00959: tablespace '" + t.get(i).name() + "' does not exist", "42000", 959);
        }
      }
      else if (t.get(i).is("DEFAULT") && t.get(i + 1).is("ROLE"))
      {
        // each role granted to the user is a default one (DBA_ROLE_PRIVS): the clause that names them all is taken
        int at = i;
        Set<String> named = new HashSet<>();
        do
        {
          i += 2;
          named.add(t.get(i).name());
        }
        while (i + 1 < t.size() && t.get(i + 1).is(","));
        if (!named.equals(roles(conn, user)))
        {
          throw notEnabled(sql, t.get(at));
        }
      }
      else if (t.get(i).is("TEMPORARY") && t.get(i + 1).is("TABLESPACE"))
      {
        throw new SQLException("ORA-00959: tablespace '" + t.get(i + 2).name() + "' does not exist", "42000", 959);
      }
      else
      {
        throw notEnabled(sql, t.get(i));
      }
    }
    if (password != null)
    {
      // H2 lets an admin change any user's password and a user its own
      try (PreparedStatement ps = conn.h2().prepareStatement("ALTER USER " + H2Bridge.quote(user) + " SET PASSWORD ?"))
      {
        ps.setString(1, password);
        ps.execute();
      }
    }
  }
}
