/*
 * Object type backed by one type name from the database. The constructor builds one folder
 * descriptor and one node descriptor, both pointing back to this instance, so their type names
 * always match it.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.javatools.db.Database;

class MetadataObjectType implements ObjectType {
    private Database m_db;
    private String m_type;
    private DatabaseFolder m_folder;
    private DatabaseObject m_node;
    
    MetadataObjectType(Database db, String type) {
        m_db = db;
        m_type = type;
        m_folder = new MetadataFolder(this);
        m_node = new MetadataObject(this);
    }

    public DatabaseFolder[] getFolders() {
        // Builds a new one-element array on each call, each time holding the same folder.
        return new DatabaseFolder[] {m_folder };
    }

    public DatabaseObject getNode() {
        return m_node;
    }

    public String getDBType() {
        // The database type is asked from the database on each call, not stored.
        return m_db.getDatabaseType();
    }

    public String getType() {
        return m_type;
    }

    public boolean isTreeOnly() {
        return false;
    }

    public boolean requiresParentObject() {
        return false;
    }
}
