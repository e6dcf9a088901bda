/*
 * Runs a folder's object query against the current connection and turns each returned row into a
 * child node instance. listChildren delegates to getChildren with no name filter. getChildren can
 * restrict the result to given names, either by adding an equality argument on the NAME column to
 * the query or, when the query cannot be constrained, by filtering rows in memory after execution.
 * Children inherit missing properties from the folder, with SCHEMA replaced by the folder's schema
 * override when one is set. Licences required by the folder owner decide whether children may be
 * loaded at all.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectQueryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.Column;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryProgressListener;

class XmlFolderInstance extends AbstractFilterableItemInstance implements DBFolderInstance 
{
  /**
   * Fallback NAME column, used for the name constraint when the folder's query declares no column
   * with ID NAME.
   */
  private static final Column NAME_COL;
  
  static
  {
    NAME_COL = new Column();
    NAME_COL.setName("NAME");
    NAME_COL.setID("NAME");
  }
  
  XmlFolderInstance(XmlObjectFactory factory, XmlFolderImpl impl, Query query)
  {
    super(factory, impl, query);
  }
  
  public List<? extends DBChildInstance> listChildren() throws SQLException, AbortException
  {
    return listChildren(null);
  }

  public List<? extends DBChildInstance> listChildren(QueryProgressListener listener) throws SQLException, AbortException
  {
    return getChildren(null, false, listener);
  }

  public List<? extends DBObjectInstance> getChildren(String[] names, boolean useCurrentSchema)
                                                      throws SQLException, AbortException
  {
    return getChildren(names, useCurrentSchema, null);
  }

  public List<? extends DBObjectInstance> getChildren(String[] names, boolean useCurrentSchema, QueryProgressListener listener) throws SQLException, AbortException
  {
    List<DBObjectInstance> list = new ArrayList<DBObjectInstance>();
    ObjectQueryInstance queryInstance = getQueryInstance(null, useCurrentSchema);
    if (queryInstance != null)
    {
      // Names are pushed into the query only when it accepts extra arguments; otherwise the set
      // built below filters the rows after execution.
      if ((names != null) && (queryInstance.canBeConstrained()))
      {
        List<String> nameList = new ArrayList<String>();
        for (String s : names) {
          nameList.add(s);
        }
        Column column = NAME_COL;
        for (Iterator colIter = getQuery().getCols().iterator(); colIter.hasNext();)
        {
          Column column1 = (Column)colIter.next();
          if ("NAME".equals(column1.getID()))
          {
            column = column1;
            break;
          }
        }
        String connType = this.getObjectFactory().getConnectionType() ;
        boolean caseSen  = true;
        if (connType.equals("TimesTen")){
          caseSen  = true;
        }
        if (column != null) {
          queryInstance.addOptionalArgument(new QueryAttributeInstance(column, Predicate.EQ, nameList.toArray(new String[0]), caseSen));
        }
      }
      // The connection is held only while the query executes. The finally block releases it even
      // if executeQuery throws, and the rows are read after the lock is released.
      lockConnection("getChildren");
      Iterator<? extends Map<String, Object>> iterator = null;
      try {
        iterator = queryInstance.executeQuery(getObjectFactory().getConnection(), listener);
      }finally {            
        unlockConnection();
      }
      // Names are filtered here when the query itself cannot be constrained
      Set<String> set = null;
      if ((!queryInstance.canBeConstrained()) && (names != null)) {
        set = new HashSet<String>(Arrays.asList(names));
      }
      while (iterator.hasNext())
      {
        Map<String, Object> map = (Map<String, Object>)iterator.next();
        String name = (String)map.get("NAME");
        // Rows without a NAME value produce no child.
        if (name != null)
        {
          String type = (String)map.get("TYPE");
          // A row without its own TYPE takes the folder's type, which is then passed to
          // createNodeInstance.
          if (type == null) {
            type = getType();
          }
          AbstractNodeInstance child = (AbstractNodeInstance)getObjectFactory().createNodeInstance(type);
          for (Map.Entry<String, Object> entry : map.entrySet()) {
            child.setProperty(entry.getKey(), entry.getValue());
          }
          // Row values take precedence: folder properties only fill keys the row left null, and
          // getProperty here already applies the schema override.
          for (String key : getPropertyKeys()) {
            if (child.getProperty(key) == null) {
              child.setProperty(key, getProperty(key));
            }
          }
          // SCHEMA and CATALOG are set even when the folder's property keys lack them, so every
          // child carries both, possibly as null.
          if (child.getProperty("SCHEMA") == null) {
            child.setProperty("SCHEMA", getProperty("SCHEMA"));
          }
          if (child.getProperty("CATALOG") == null) {
            child.setProperty("CATALOG", getProperty("CATALOG"));
          }
          int flag = 0;
          if (set != null) {
            // A row whose name is not in the requested set gets flag 1 and is dropped. For
            // example, names {EMP} keeps row EMP and drops DEPT. The child is built before this
            // check either way.
            flag = !set.contains(name) ? 1 : 0;
          }
          if (flag == 0) {
            list.add(child);
          }
        }
      }
    }
    return list;
  }

  public Object getProperty(String key)
  {
    if ("SCHEMA".equals(key))
    {
      // A folder-level schema override replaces this instance's own SCHEMA value, and through
      // getChildren it also reaches the children created here.
      String override = ((DatabaseFolder)getDescriptor()).getSchemaOverride();
      if (override != null) {
        return override;
      }
    }
    return super.getProperty(key);
  }

  
  protected FilterArguments createDefaultFilter()
  {
    FilterArguments filter = super.createDefaultFilter();
    // The default filter takes the owner's include-synonyms flag.
    filter.setSupportsSynonyms(((XmlFolderImpl)getDescriptor()).isSupportsSynonyms());
    return filter;
  }
  
  public boolean canLoadChildren() {
    XmlFolderImpl folder = (XmlFolderImpl)getDescriptor() ;
    String connectionName = getObjectFactory().getConnectionName() ;
    // Every required licence must be held for this connection name; an empty licence set allows
    // loading.
    for (String license : folder.getRequiredLicenses()) {
      if (!XmlCategoryInstance.hasRequiredLicense(connectionName, license)) {
        return false ;
      }
    }
    return true;
  }

}
