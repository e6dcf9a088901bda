/*
 * Schema descriptor whose type is always SCHEMA; its icon comes from MetadataItem.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import oracle.dbtools.raptor.navigator.db.model.DBSchema;

class MetadataSchema extends MetadataItem implements DBSchema {
    public MetadataSchema() {
        super();
        // Nothing
    }

    public String getType() {
        return "SCHEMA";
    }
}
