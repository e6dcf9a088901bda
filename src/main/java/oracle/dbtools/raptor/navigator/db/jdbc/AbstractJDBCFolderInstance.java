/*
 * Base folder instance for JDBC navigator folders. It takes its label, type and descriptor from a
 * JDBCDBFolder and leaves child loading to the subclass's getChildren(). Filtering is switched
 * off: no filter can be set, prompted for or reported. The argument-taking getChildren caches the
 * first result, while both listChildren overloads call getChildren() afresh.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.xml.AbstractItemInstance;
import oracle.dbtools.raptor.query.QueryProgressListener;

public abstract class AbstractJDBCFolderInstance extends AbstractItemInstance implements DBFolderInstance {
  
    private JDBCDBFolder _dbItem;
    /**
     * Cache used only by the two-argument getChildren; null until that is first called.
     */
    private List<DBObjectInstance> _tables;
    
    
    public AbstractJDBCFolderInstance(ObjectFactory f, JDBCDBFolder item) {
        super(f);
        this._dbItem = item;
    }
    
    public abstract List<DBObjectInstance> getChildren();

        
    /**
     * Both arguments are ignored; the first call stores the subclass result and later calls return
     * that same list without reloading.
     */
    @Override
    public List<DBObjectInstance> getChildren(String[] strings, boolean b) {
         if(_tables==null){
             _tables=getChildren();
         }
         
         return _tables;
    }


    public String getLabel() {
       return _dbItem.getLabel();
    }

    @Override
    public void clearFilter() {}

    @Override
    public boolean isFiltered() {
        return false;
    }

    @Override
    public boolean canHaveFilter() {
        return false;
    }


    @Override
    public String getType() {
        return _dbItem.getType();
    }

      /**
       * Bypasses the _tables cache and rebuilds from getChildren() on each call, widening the
       * element type to DBChildInstance.
       */
      @Override
      public List<DBChildInstance> listChildren() {
          List<DBChildInstance> list=new ArrayList<DBChildInstance>();
          for(DBObjectInstance i:getChildren()){
              list.add(i);
          }
          return list;
      }

      /**
       * The progress listener is not used; the result matches the listener-free overload.
       */
      @Override
      public List<DBChildInstance> listChildren(QueryProgressListener queryProgressListener) {
          List<DBChildInstance> list=new ArrayList<DBChildInstance>();
          for(DBObjectInstance i:getChildren()){
              list.add(i);
          }
          return list;
      }

    @Override
    public boolean promptForFilter() {
        return false;
    }

    public DatabaseItem getDescriptor() {
        return _dbItem;
    }

    @Override
    public boolean canLoadChildren() {
        return true;
    }

    

}
