/*
 * Folder descriptor for one object type. Its type name comes from the wrapped ObjectType, and its
 * label and icon are looked up from the display registry by that name on each call. It keeps the
 * default comparator and requires no licences.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.AbstractDatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.ide.db.DBTypeDisplayRegistry;

class MetadataFolder extends AbstractDatabaseFolder {
    private ObjectType m_type;

    MetadataFolder(ObjectType type) {
        m_type = type;
    }

    public String getLabel() {
        return DBTypeDisplayRegistry.getDisplayName(getType());
    }

    public Icon getIcon() {
        return DBTypeDisplayRegistry.getFolderIcon(getType());
    }

    public String getType() {
        return m_type.getType();
    }

    public boolean ignoreDefaultComparator() {
        return false;
    }

    public Set<String> getRequiredLicenses() {
        return Collections.emptySet();
    }
}
