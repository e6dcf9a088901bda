// Stand-in for the IDE host API (not rebuilt here): asks the database (DBMS_METADATA) for the DDL of an object.
package oracle.javatools.db.ora;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Ddl;
import oracle.javatools.db.SchemaObject;

public class OracleDDLGenerator
{
  private final Database _db;

  public OracleDDLGenerator(Database db)
  {
    _db = db;
  }

  /** The create statement of obj, keyed by the object's name. */
  public Ddl getCreateDDL(SchemaObject obj, boolean withSchema, boolean withStorage) throws DBException
  {
    Ddl ddl = new Ddl();
    Connection conn = _db.getConnection(true);
    try (PreparedStatement ps = conn.prepareStatement("SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL"))
    {
      ps.setString(1, obj.getType().replace(' ', '_'));
      ps.setString(2, obj.getName());
      ps.setString(3, obj.getSchema() == null ? null : obj.getSchema().getName());
      try (ResultSet rs = ps.executeQuery())
      {
        if (rs.next() && rs.getString(1) != null)
        {
          ddl.put(obj.getName(), rs.getString(1));
        }
      }
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    return ddl;
  }
}
