// Stand-in for the maker's database (not used here): ORA_ROWSCN, which OracleSyntax turns into SYS.ORA_ROWSCN(schema, table, rowid): H2 keeps no change number per row, so the row's number is a checksum of its values as committed, which changes whenever a change of the row is committed.
package oracle.jdbc.stub;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.CRC32;

public final class RowScn
{
  private RowScn()
  {
  }

  /**
   * The row's number, or null when the table has no row of that ROWID. A session with changes not yet committed
   * reads the row as committed, through a session of the admin: as on the server, its own changes move the number
   * when they are committed, not before.
   */
  public static Long oraRowscn(Connection conn, String schema, String table, Long rowid) throws SQLException
  {
    if (rowid == null)
    {
      return null;
    }
    Long committed = null;
    try (Statement s = conn.createStatement();
         ResultSet rs = s.executeQuery("SELECT TRANSACTION_ID(), DATABASE_PATH(), CURRENT_SCHEMA"))
    {
      rs.next();
      if (rs.getString(1) != null)
      {
        String path = rs.getString(2);
        try (Connection admin = H2Bridge.adminOf(path))
        {
          committed = checksum(admin, schema != null ? schema : rs.getString(3), table, rowid);
        }
      }
    }
    // a row that the session made and has not committed yet: the values it sees
    return committed != null ? committed : checksum(conn, schema, table, rowid);
  }

  private static Long checksum(Connection conn, String schema, String table, Long rowid) throws SQLException
  {
    String name = (schema != null ? H2Bridge.quote(schema) + "." : "") + H2Bridge.quote(table);
    try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + name + " WHERE _ROWID_ = ?"))
    {
      ps.setLong(1, rowid);
      try (ResultSet rs = ps.executeQuery())
      {
        if (!rs.next())
        {
          return null;
        }
        CRC32 sum = new CRC32();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        {
          String value = rs.getString(i);
          sum.update((value == null ? "\u0000" : value.length() + ":" + value).getBytes(StandardCharsets.UTF_8));
        }
        return sum.getValue();
      }
    }
  }
}
