/*
 * Leaf object instance that only holds its JDBCDBItem descriptor and exposes it through
 * getDescriptor.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.List;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.xml.AbstractItemInstance;

public class JDBCObjectInstance extends AbstractItemInstance implements DBObjectInstance {

    private DatabaseItem _dbItem;

    public JDBCObjectInstance(ObjectFactory f, JDBCDBItem item){
        super(f);
        this._dbItem=item;
    }

    /**
     * Returns null rather than an empty list; the filter is ignored and no children are loaded.
     */
    public List<DBChildInstance> listChildren(String filter) {
       return null;
    }

    public DatabaseItem getDescriptor() {
        return _dbItem;
    }
    
    
}
