/*
 * Node descriptor for one object type, wrapping the same ObjectType that its folder uses. Its type
 * name is read from that ObjectType, and its icon is the registry's node icon for that name. It
 * declares no child types: the array is empty, and lookups of a child type or child provider
 * return null.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.ide.db.DBTypeDisplayRegistry;

class MetadataObject implements DatabaseObject {
    private ObjectType m_type;

    MetadataObject(ObjectType type) {
        m_type = type;
    }

    public ChildType[] getChildTypes() {
        // Not supported
        return new ChildType[0];
    }

    public ChildType getChildType(String string) {
        // Not supported
        return null;
    }

    public Icon getIcon() {
        return DBTypeDisplayRegistry.getNodeIcon(getType());
    }

    public String getType() {
        return m_type.getType();
    }

    public Class getImplementationClass() {
        // N/A
        return null;
    }

    public Class getChildProvider(String string) {
        // Not supported
        return null;
    }
}
