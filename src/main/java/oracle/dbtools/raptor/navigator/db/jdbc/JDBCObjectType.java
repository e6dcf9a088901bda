/*
 * Describes one navigator object type from a database type and a type name given at construction.
 * The constructor builds a single folder descriptor and a single node descriptor from that type
 * name and its two icons. The getters return those same objects on every call, so all callers
 * share one folder and one node per type. The type is not tree-only and needs no parent object.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;

/**
 * A generic implementation of object type that can be configured with a type and folder name
 */
public class JDBCObjectType implements ObjectType {

  private String m_dbType;
  private String m_type;

  private DatabaseFolder m_folder;
  private DatabaseObject m_node;

  public JDBCObjectType(String dbType, String type, Icon folderIcon, Icon nodeIcon) {
    super();
    m_dbType = dbType;
    m_type = type;

    m_folder = new JDBCDBFolder(folderIcon, type, type);
    m_node = new JDBCDBItem(nodeIcon, type);
  }

  @Override
  public DatabaseFolder[] getFolders() {
    // A new one-element array is built on each call, but it holds the same folder instance that
    // the constructor created.
    return new DatabaseFolder[] { m_folder };
  }

  @Override
  public DatabaseObject getNode() {
    return m_node;
  }

  @Override
  public String getDBType() {
    return m_dbType;
  }

  @Override
  public String getType() {
    return m_type;
  }

  /**
   * @see oracle.dbtools.raptor.navigator.db.model.ObjectType#isTreeOnly()
   */
  @Override
  public boolean isTreeOnly() {
    return false;
  }

  /**
   * @see oracle.dbtools.raptor.navigator.db.model.ObjectType#requiresParentObject()
   */
  @Override
  public boolean requiresParentObject() {
    return false;
  }
}
