/*
 * Node instance for one listed database object. It has no children, and listChildren returns null,
 * not an empty list, for any argument.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

class MetadataObjectInstance extends MetadataInstance implements DBObjectInstance {

    MetadataObjectInstance(MetadataObjectFactory factory,
                           MetadataObject obj) {
        super(factory, obj);
    }

    public List<DBChildInstance> listChildren(String string) {
        // Not supported
        return null;
    }
}
