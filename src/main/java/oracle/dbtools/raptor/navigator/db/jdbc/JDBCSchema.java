package oracle.dbtools.raptor.navigator.db.jdbc;

import oracle.dbtools.raptor.navigator.db.model.DBSchema;

class JDBCSchema extends JDBCDBItem implements DBSchema {

  /**
   * Returns the type for a DBItem.
   * 
   * @see oracle.dbtools.raptor.navigator.db.model.DatabaseObject#getType()
   */
  public String getType() {
    // Every schema descriptor reports this fixed type, whatever the schema's name.
    return "SCHEMA";
  }
}
