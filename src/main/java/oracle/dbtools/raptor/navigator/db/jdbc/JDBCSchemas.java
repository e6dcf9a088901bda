package oracle.dbtools.raptor.navigator.db.jdbc;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;

class JDBCSchemas extends JDBCDBItem implements DBSchemas {
  /**
   * This item creates one schema descriptor, and every getDBSchema call returns that same
   * descriptor.
   */
  private DBSchema m_schemaDesc = new JDBCSchema();

  public JDBCSchemas() {
    super();
  }

  public DBSchema getDBSchema() {
    return m_schemaDesc;
  }

  /**
   * Returns the type for a DBItem.
   * 
   * @see oracle.dbtools.raptor.navigator.db.model.DatabaseObject#getType()
   */
  public String getType() {
    // This item has no type, so callers reading its type must handle null.
    return null;
  }

  /**
   * Returns the label for a DBItem.
   * 
   * @see oracle.dbtools.raptor.navigator.db.model.DatabaseObject#getLabel()
   */
  public String getLabel() {
    return DatabaseNavigatorResources.getString("OTHER_USERS_LABEL");
  }
}
