/*
 * Object descriptor carrying only an icon and a type name; it declares no child types, child
 * providers or implementation class.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;

public class JDBCDBItem implements DatabaseObject {

    private String _type;
    private Icon _icon;
    
    /**
     * Leaves icon and type null.
     */
    public JDBCDBItem(){
        
    }
    
    public JDBCDBItem(Icon icon, String type){
        _type=type;
        _icon=icon; 
    }
    
    public Icon getIcon() {
        return _icon;
    }

    public String getType() {
       return _type; 
    }

    @Override
    public ChildType getChildType(String childType) {
        return null;
    }

    /**
     * An empty array rather than null, so callers can iterate without a check; getChildType, by
     * contrast, returns null for any name.
     */
    @Override
    public ChildType[] getChildTypes() {
        return new ChildType[0];
    }

    @Override
    public Class getImplementationClass() {
        return null;
    }

    @Override
    public Class getChildProvider(String s) {
        return null;
    }
    
    
}
