/*
 * Immutable folder descriptor holding the icon, type and label given to its constructor.
 * Everything else is fixed: no schema override, weight 0.0, no required licenses, and neither
 * single-click nor current-schema-only behaviour.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;

public class JDBCDBFolder implements DatabaseFolder {

    private String _type;
    private String _label;
    private Icon _icon;
    

    public JDBCDBFolder(Icon icon, String type, String label){
         this._type=type;
         this._label=label;
         this._icon=icon;
    }
    
    @Override
    public String getSchemaOverride() {
        return null;
    }

    /**
     * Every JDBC folder reports the same weight, so any two compared by weight tie and are ordered
     * by their string form instead.
     */
    @Override
    public double getWeight() {
        return 0.0;
    }

    @Override
    public boolean isCurrentSchemaOnly() {
        return false;
    }

    @Override
    public boolean isSingleClickOpen() {
        return false;
    }

    public String getLabel() {
        return _label;
    }

    public Icon getIcon() {
        return _icon;
    }

    public String getType() {
        return _type;
    }

    public Class getImplementationClass() {
        return null;
    }



    @Override
    public boolean ignoreDefaultComparator() {
        return false;
    }



    @Override
    public Set<String> getRequiredLicenses() {
        return Collections.emptySet();
    }

}
