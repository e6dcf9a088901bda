/*
 * Catalog descriptor with no content: its icon, type and implementation class all return null, and
 * it holds no state.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalog;

class MetadataCatalog implements Catalog {
    public MetadataCatalog() {
        super();
    }

    public Icon getIcon() {
        return null;
    }

    public String getType() {
        return null;
    }

    public Class getImplementationClass() {
        return null;
    }
}
