package oracle.dbtools.raptor.navigator.db.dbapi;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalogs;

/**
 * A type of node for the Database Tree Navigator that displays "catalogs" as 
 * top-level nodes.
 */
class MetadataCatalogs implements Catalogs {
    public MetadataCatalogs() {
        super();
    }

    public String getLabel() {
        return null;
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * The fixed type name is the only non-null value this descriptor reports; label, icon and
     * implementation class are all null.
     */
    public String getType() {
        return "Catalogs";
    }

    public Class getImplementationClass() {
        return null;
    }
}
