/*
 * Lists the procedures visible through the JDBC connection's metadata as child nodes of a
 * procedures folder. getChildren reads one row per procedure and creates a node instance of the
 * folder's type for each. It names the node and copies every folder property onto it, so the child
 * carries the same schema and other context as its folder. All instances of this class report one
 * shared static descriptor.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;

public class JDBCProceduresFolderInstance extends AbstractJDBCFolderInstance {
  
  private static DatabaseItem s_procedureItem = new JDBCDBFolder(RaptorImagesArb.getIcon("PROCEDURE_FOLDER"), "Procedures", "Procedure");

  public JDBCProceduresFolderInstance(ObjectFactory objectFactory, JDBCDBFolder folder) {
    super(objectFactory, folder);
  }

  @Override
  public ArrayList<DBObjectInstance> getChildren() {
    ResultSet rs = null;
    ArrayList<DBObjectInstance> items = new ArrayList<DBObjectInstance>();
    ObjectFactory objectFactory = getObjectFactory();
    Connection conn = objectFactory.getConnection();
    try {
      // Lists every procedure in the connection's catalog and the folder's schema (or the factory's
      // schema when the folder has none), because "%" matches any name.
      Object schema = getProperty("SCHEMA");
      rs = conn.getMetaData().getProcedures(conn.getCatalog(), schema != null ? schema.toString() : objectFactory.getSchema(), "%");
      while (rs.next()) {
        // column 3 is PROCEDURE_NAME
        String procedureName = rs.getString(3);
        DBObjectInstance dbo = objectFactory.createNodeInstance(getType());
        dbo.setProperty("NAME", procedureName);
        // Properties are copied after NAME is set, so a folder property keyed NAME would replace
        // the procedure name.
        for (String prop : getPropertyKeys()) {
          dbo.setProperty(prop, getProperty(prop));
        }
        items.add(dbo);
      }

    } catch (SQLException ex) {
      // On a metadata failure, the warning uses the first stack frame as its message, and the
      // children read before the failure are still returned.
      JDBCNavProvider.LOGGER.log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
    } finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException e) {
        }
      }
    }
    return items;

  }

  @Override
  public DatabaseItem getDescriptor() {
    return s_procedureItem;
  }
}
