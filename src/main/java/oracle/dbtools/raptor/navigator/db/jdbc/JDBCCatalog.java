/*
 * Catalog descriptor that supplies no icon, type or implementation class, returning null for each.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalog;

class JDBCCatalog implements Catalog {

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public Class getImplementationClass() {
        return null;
    }
    
}
