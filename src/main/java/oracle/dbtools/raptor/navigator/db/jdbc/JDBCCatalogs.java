/*
 * Catalogs descriptor whose only data is the fixed type name "Catalogs"; its label, icon and
 * implementation class are null.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalogs;

class JDBCCatalogs implements Catalogs {

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public Icon getIcon() {
        return null;
    }

    @Override
    public String getType() {
        return "Catalogs";
    }

    @Override
    public Class getImplementationClass() {
        return null;
    }

    

}
