// Stand-in for the maker's database (not used here): ALTER TABLE [schema.]table DISABLE|ENABLE CONSTRAINT name of a foreign key. H2 has no switch per constraint: the stand-in turns the foreign key checks of the table and of the table it references off (and on again) through H2's REFERENTIAL_INTEGRITY of both, so that rows load and the referenced table can be truncated while the key is disabled; ENABLE checks the rows, as Oracle's does. Like Oracle's DDL, it commits the session's transaction before and after. Any other constraint is refused.
package oracle.jdbc.stub;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import oracle.jdbc.stub.PlsqlText.Token;

final class Constraints
{
  private Constraints()
  {
  }

  /** ALTER TABLE [schema.]table DISABLE|ENABLE CONSTRAINT ..., the shape that alter reads. */
  static boolean takes(String head)
  {
    String name = "(?:\"[^\"]+\"|[\\w$#]+)";
    return head.matches("(?is)ALTER\\s+TABLE\\s+" + name + "(?:\\s*\\.\\s*" + name + ")?\\s+(?:DISABLE|ENABLE)\\s+CONSTRAINT\\s.*");
  }

  static void alter(ConnectionHandler conn, String sql) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(sql);
    boolean qualified = t.get(3).is(".");
    String schema = qualified ? t.get(2).name() : PlsqlUnits.session(conn.h2())[1];
    String table = t.get(qualified ? 4 : 2).name();
    int at = qualified ? 5 : 3;
    boolean enable = t.get(at).is("ENABLE");
    String constraint = t.get(at + 2).name();
    String[] referenced;
    try (PreparedStatement ps = conn.h2().prepareStatement(
           "SELECT u.TABLE_SCHEMA, u.TABLE_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c "
           + "JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r ON r.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND r.CONSTRAINT_NAME = c.CONSTRAINT_NAME "
           + "JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS u ON u.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA AND u.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME "
           + "WHERE c.TABLE_SCHEMA = ? AND c.TABLE_NAME = ? AND c.CONSTRAINT_NAME = ?"))
    {
      ps.setString(1, schema);
      ps.setString(2, table);
      ps.setString(3, constraint);
      try (ResultSet rs = ps.executeQuery())
      {
        referenced = rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : null;
      }
    }
    if (referenced == null)
    {
      throw new SQLException("ORA-00439: feature not enabled: " + (enable ? "enable" : "disable") + " constraint " + constraint
                             + " (the database stand-in switches foreign keys only)", "99999", 439);
    }
    // H2 switches the integrity inside the open transaction and keeps both tables locked until it ends
    boolean ends = !conn.h2().getAutoCommit();
    if (ends)
    {
      conn.h2().commit();
    }
    try (Statement s = conn.h2().createStatement())
    {
      String integrity = " SET REFERENTIAL_INTEGRITY " + (enable ? "TRUE CHECK" : "FALSE");
      s.execute("ALTER TABLE " + H2Bridge.quote(referenced[0]) + "." + H2Bridge.quote(referenced[1]) + integrity);
      s.execute("ALTER TABLE " + H2Bridge.quote(schema) + "." + H2Bridge.quote(table) + integrity);
    }
    finally
    {
      if (ends)
      {
        conn.h2().commit();
      }
    }
  }
}
