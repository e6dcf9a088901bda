/*
 * Descriptor for the node that groups all schemas under the localized label for other users. It
 * holds its own schema descriptor. Its type is null, so the inherited icon lookup receives null.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;

class MetadataSchemas extends MetadataItem implements DBSchemas {
    private DBSchema m_schemaDesc;
    
    public MetadataSchemas() {
        super();
        m_schemaDesc = new MetadataSchema();
    }

    public DBSchema getDBSchema() {
        return m_schemaDesc; 
    }

    public String getLabel() {
        return DatabaseNavigatorResources.getString("OTHER_USERS_LABEL");
    }

    public String getType() {
        return null;
    }
}
