// Stand-in for the maker's database (not used here): CREATE [OR REPLACE] DIRECTORY name AS 'path' and DROP DIRECTORY name, an admin's statements. H2 has no directory objects: the stand-in keeps them in SYS.DIR$ (dictionary.sql), which ALL_DIRECTORIES and DBA_DIRECTORIES read, as the database links are kept. The path names a folder of this machine, where the database runs; as on the server, it is not checked.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.jdbc.stub.PlsqlText.Token;

final class Directories
{
  private Directories()
  {
  }

  static boolean takes(String head)
  {
    return head.matches("(?is)(?:CREATE\\s+(?:OR\\s+REPLACE\\s+)?|DROP\\s+)DIRECTORY\\b.*");
  }

  static void run(ConnectionHandler conn, String sql) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(sql);
    boolean create = t.get(0).is("CREATE");
    boolean replace = create && t.get(1).is("OR");
    String name = t.get(replace ? 4 : 2).name();
    if (!"TRUE".equals(PlsqlUnits.session(conn.h2())[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      boolean exists = PlsqlUnits.count(admin, "SELECT COUNT(*) FROM SYS.DIR$ WHERE DIRECTORY_NAME = ?", name) > 0;
      if (!create)
      {
        if (!exists)
        {
          throw new SQLException("ORA-04043: object " + name + " does not exist", "42000", 4043);
        }
        PlsqlUnits.update(admin, "DELETE FROM SYS.DIR$ WHERE DIRECTORY_NAME = ?", name);
        PlsqlUnits.update(admin, "DELETE FROM SYS.OBJAUTH$ WHERE TYPE = 'DIRECTORY' AND NAME = ?", name);
        return;
      }
      if (exists && !replace)
      {
        throw new SQLException("ORA-00955: name is already used by an existing object", "42000", 955);
      }
      Token path = t.get(replace ? 6 : 4);
      PlsqlUnits.update(admin, "MERGE INTO SYS.DIR$ (DIRECTORY_NAME, DIRECTORY_PATH) KEY (DIRECTORY_NAME) VALUES (?, ?)", name,
                        path.text.substring(1, path.text.length() - 1).replace("''", "'"));
    }
  }
}
