/*
 * Base descriptor whose icon is the registry's folder icon for whatever type the subclass reports,
 * and whose implementation class is null. A null type is passed to the registry unchanged.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.ide.db.DBTypeDisplayRegistry;

abstract class MetadataItem implements DatabaseItem {
    /**
     * Default returns <code>DBTypeDisplayRegistry.getFolderIcon(getType())</code>
     *
     * @see oracle.ide.db.DBTypeDisplayRegistry#getFolderIcon(String)
     */
    public Icon getIcon() {
        return DBTypeDisplayRegistry.getFolderIcon(getType());
    }

    /**
     * returns null
     * @see oracle.dbtools.raptor.navigator.db.model.DatabaseItem#getImplementationClass()
     */
    public Class getImplementationClass() {
        // N/A
        return null;
    }
}
