/*
 * Lists the tables of one JDBC table type as child nodes of a folder, using the folder's type name
 * as the table type filter for DatabaseMetaData.getTables. Each row becomes a node instance of
 * that type, named after the table and given copies of every folder property.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

public class JDBCTableFolderInstance extends AbstractJDBCFolderInstance {

  public JDBCTableFolderInstance(ObjectFactory objectFactory, JDBCDBFolder folder) {
    super(objectFactory, folder);
  }

  @Override
  public List<DBObjectInstance> getChildren() {
    ResultSet rs = null;
    List<DBObjectInstance> items = new ArrayList<DBObjectInstance>();
    Connection conn = getObjectFactory().getConnection();
    try {
      // getTables result columns used below:
      // TABLE_CAT String => catalog name; may be null
      // TABLE_SCHEM String => schema name; may be null
      // TABLE_NAME String => table name

      String type = getType();
      String catalog = (String) getProperty("CATALOG");
      // System tables are looked up across all schemas, because a null schema pattern does not
      // narrow the search.
      String schema = "SYSTEM TABLE".equals(type) ? null : (String) getProperty("SCHEMA");
      // Empty schema and catalog strings become null here. In JDBC an empty value means objects
      // without a schema or catalog, while null means no restriction.
      if(schema!=null && schema.equals("")) {
        schema=null;
      }
      if(catalog!=null && catalog.equals("")) {
        catalog=null;
      }
      rs = conn.getMetaData().getTables(catalog, schema, "%", new String[] { type });  
      while (rs.next()) {
        String catalogName = rs.getString(1);
        String schemaName = rs.getString(2);
        String tableName = rs.getString(3);
        DBObjectInstance dbo = getObjectFactory().createNodeInstance(getType());
        dbo.setProperty("NAME", tableName);
        for (String prop : getPropertyKeys()) {
          dbo.setProperty(prop, getProperty(prop));
        }
        items.add(dbo);
      }

    } catch (SQLException ex) {
      // Only the message is logged on failure, and the rows read so far are returned.
      JDBCNavProvider.LOGGER.severe(ex.getLocalizedMessage());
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
}
