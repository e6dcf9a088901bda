package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.List;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.ObjectFactoryRegistry;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DBTypeOwnerInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;
import oracle.ide.model.Folder;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.WeakCache;

/**
 * Factory to create the Navigator folders and nodes.
 */
public final class DatabaseNavigatorElementFactory
{
  /**
   * Child type key under which a parent object lists both PACKAGE BODY and TYPE BODY children.
   */
  private static final String BODY_TAG = "BODY";

  /**
   * Only static members; never instantiated.
   */
  private DatabaseNavigatorElementFactory()
  {
    super();
  }

  /** Map of URL -> database folder */
  private static WeakCache<URL, Folder> s_typeFolders = new WeakCache<URL, Folder>();

  // Per-thread flag that allows disabling the reporting of errors, so that
  // background tasks do not show exceptions.
  private static ThreadLocal<Boolean> reportError = new ThreadLocal<Boolean>()
  {
    @Override
    protected Boolean initialValue()
    {
      return Boolean.TRUE;
    }
  };

  /**
   * Create a type folder from the given URL. The folder will be a
   * DatabaseFolder as defined in the model.
   * 
   * @param url - URL describing the type folder to create.
   * @param inst - database instance (can be null - in such case database
   * instance will be loaded)
   * @return a Folder for the given URL.
   */
  public static Folder getTypeFolder(URL url, DBFolderInstance inst)
  {
    // The cache holds its entries weakly, so a folder seen before may be gone and rebuilt here.
    Folder folder = s_typeFolders.get(url);
    if (folder == null)
    {
      folder = createTypeFolderImpl(url, inst != null ? (DatabaseFolder)inst.getDescriptor() : null);
    }
    // This runs for cached folders too. A passed instance replaces the stored one, and a null one
    // is reloaded from the URL, which may leave the folder with a null instance.
    if (folder instanceof ObjectFolder)
    {
      // inst hasn't been passed in, try to locate the DBFolderInstance from 
      // the parent's DBObjectInstance
      if (inst == null)
      {
        inst = loadFolderInstance(url);
      }
      ((ObjectFolder)folder).setFolderInstance(inst);
    }
    // Stored even when it came from the cache, which renews the entry.
    s_typeFolders.put(url, folder);
    return folder;
  }

  /**
   * Create the folder implementation -
   * 
   * @param url
   * @param folder
   * @return the folder implementation, or an ObjectFolder if none could be created.
   */
  private static Folder createTypeFolderImpl(URL url, DatabaseFolder folder)
  {
    Folder ret = null;
    if (folder != null)
    {
      // The descriptor's class must be a Folder with an accessible no-arg constructor. Any failure
      // is reported, if enabled, and falls through to ObjectFolder.
      Class c = folder.getImplementationClass();
      if (c != null)
      {
        assert Folder.class.isAssignableFrom(c);
        try
        {
          Folder f = (Folder)c.newInstance();
          if (Locatable.class.isAssignableFrom(c))
          {
            ((Locatable)f).setURL(url);
          }
          ret = f;
        }
        catch (Exception e)
        {
          if (isReportError())
            ExceptionHandler.handleException(e);
        }
      }
    }
    // A null or unusable descriptor always yields a plain ObjectFolder, so callers never get null.
    if (ret == null)
    {
      // Resort to root
      ret = new ObjectFolder(url);
    }
    return ret;
  }

  /**
   * Load the folder instance for the given URL. The DBFolderInstance specified
   * by the URL will be located and returned.
   * 
   * @param url URL describing the type and name of the folder to locate
   * @return the DBFolderInstance specified by the URL, if it exists, <code>null</code> if
   * it cannot be located or does not exist.
   */
  private static DBFolderInstance loadFolderInstance(URL url)
  {
    // Parse the URL
    DBURLFormatHelper.getConnectionName(url);
    String catalog = DBURLFormatHelper.getCatalog(url);
    String schema = DBURLFormatHelper.getSchema(url);
    String type = DBURLFormatHelper.getBaseType(url);
    // Locate the schema
    ObjectFactory of = getFactory(url);
    // No connection means no factory, and the result is null.
    if (of != null)
    {
      // start from the schema level instance
      DBTypeOwnerInstance inst = of.createSchemaInstance(schema);
      if (catalog != null)
        inst.setProperty("CATALOG", catalog);
      // Collect the parent categories of the type
      ArrayDeque<String> que = new ArrayDeque<String>();
      // Walks up from the type's own category to the top. The queue holds the outermost first: a
      // type in B, with B inside A, gives A then B.
      ObjectCategory cat = of.getParentCategoryForType(type);
      while (cat != null)
      {
        String t = cat.getType();
        que.addFirst(t);
        cat = of.getParentCategoryForCategory(t);
      }
      // Look up each collected category in turn
      String t = que.poll();
      while (t != null)
      {
        // Each category is searched for among the current instance's categories. With no match the
        // instance stays as it is, and the next name is searched at the same level.
        for (CategoryInstance ci : inst.listCategories())
        {
          if (ModelUtil.areEqual(ci.getDescriptor().getType(), t))
          {
            inst = ci;
            break;
          }
        }
        t = que.poll();
      }
      // The first folder whose type equals the URL's base type wins. Null if none matches.
      for (DBFolderInstance fi : inst.listTypeFolders())
      {
        if (ModelUtil.areEqual(fi.getType(), type))
          return fi;
      }
    }
    return null;
  }

  /**
   * Try and locate the DatabaseNode for the given URL. If such object exists,
   * return it, otherwise returns <code>null</code>.
   * 
   * @param url
   * @return DatabaseNode representing the URL.
   */
  public static DatabaseNode getObjectNode(URL url)
  {
    DatabaseNode ret = null;
    // Parse the URL
    DBURLFormatHelper.getConnectionName(url);
    // Get connection and associated factory
    ObjectFactory of = getFactory(url);
    if (of != null)
    {
      String type = DBURLFormatHelper.getBaseType(url);
      String name = DBURLFormatHelper.getName(url);
      // A URL without a type cannot be resolved.
      if (type == null)
        return null;
      // A non-null enclosing URL means a nested object. The parent is resolved first by recursion,
      // one level per nesting step.
      URL encURL = DBURLFormatHelper.getEnclosingURL(url);
      if (encURL != null)
      {
        // If the URL is not for an object type, recurse find the parent node
        try
        {
          DatabaseNode parNode = getObjectNode(encURL);
          if (parNode != null)
          {
            // local packages and types body code is under one generic BODY node
            if ("PACKAGE BODY".equals(type) || "TYPE BODY".equals(type))
              type = BODY_TAG;
            // This assumes the parent node type (i.e. getTypeFolder) is already
            // loaded,
            // if not, this will return null, in which case we go with the
            // original
            // approach to create it
            DBObjectInstance pInst = parNode.getNodeInstance();
            // Looked up with the mapped type, so both body kinds resolve to the BODY child type.
            ChildType ct = ((DatabaseObject)pInst.getDescriptor()).getChildType(type);
            if (ct != null)
            {
              // If the child isn't already loaded, need to see if we can create
              // it
              if (ct.showAsFolder())
              {
                String fType = ct.getNodeType();
                if (fType != null)
                {
                  ObjectType objType = of.getObjectType(fType);
                  if (objType != null)
                  {
                    DatabaseFolder[] folders = objType.getFolders();
                    if (folders != null && folders.length > 0)
                    {
                      DBFolderInstance fi = of.createFolderInstance(fType, folders[0]);
                      if (fi != null)
                      {
                        // Make sure that inner typed folders are filtered by
                        // the parent
                        String[] keys = pInst.getPropertyKeys().toArray(new String[0]);
                        for (String k : keys)
                        {
                          Object o = pInst.getProperty(k);
                          if ("TYPE".equals(k))
                            k = "PARENT_TYPE";
                          else if ("NAME".equals(k))
                            k = "PARENT_NAME";
                          fi.setProperty(k, o);
                        }
                        List lst = fi.getChildren(new String []
                        { name }, true);
                        if (lst != null && lst.size() > 0)
                        {
                          // Only the first returned object is used.
                          ret = createObjectNodeImpl(url, (DBObjectInstance)lst.get(0));
                        }
                      }
                    }
                  }
                }
              }
              else if (name != null)
              {
                // Find the label in the currently loaded objects
                List ch = pInst.listChildren(type);
                if (ch != null)
                {
                  for (Object child : ch)
                  {
                    DBChildInstance obj = (DBChildInstance)child;
                    if (name.equals(obj.getProperty("NAME")))
                    {
                      ret = createObjectNodeImpl(url, (DBObjectInstance)obj);
                      break;
                    }
                  }
                }
              }
            }
          }
        }
        catch (Exception e)
        {
          if (isReportError())
            ExceptionHandler.handleException(e);
        }
      }
      else
      {
        // This is a type
        ret = createNodeByType(url, type, of);
      }
    }
    return ret;
  }

  /**
   * Get a connection from the current connection name.
   * 
   * @return the connection, or <code>null</code> if it cannot be obtained.
   */
  private static Connection getConnection(String conName)
  {
    Connection con = null;
    try
    {
      con = Connections.getInstance().getConnection(conName);
    }
    catch (DBException e)
    {
      // A failed connection is reported if enabled, and null is returned.
      if (isReportError())
        ExceptionHandler.handleException(e);
    }
    return con;
  }

  /**
   * Get the factory for the connection named in the given URL.
   * 
   * @param url
   * @return the factory, or <code>null</code> if there is no connection.
   */
  private static ObjectFactory getFactory(URL url)
  {
    // The URL protocol selects the factory registry.
    String type = url.getProtocol();
    String conName = DBURLFormatHelper.getConnectionName(url);
    Connection con = null;
    ObjectFactory of = null;
    if ((con = getConnection(conName)) != null)
    {
      of = ObjectFactoryRegistry.getRegistry(type).getFactory(conName, con);
    }
    return of;
  }

  /**
   * Create a DatabaseNode for the given type. This method will check whether a node
   * already exists, if it does, return it otherwise create one if it can.
   * 
   * @param type
   * @return DatabaseNode based on the given type or one that already exists for the type.
   */
  private static DatabaseNode createNodeByType(URL url, String type, ObjectFactory of)
  {
    DatabaseNode ret = null;
    ObjectType objType = of.getObjectType(type);
    if (objType != null)
    {
      DatabaseFolder[] folders = objType.getFolders();
      // Only the first folder of the type is used.
      if (folders != null && folders.length > 0)
        ret = createNodeFromFolder(url, of, folders[0]);
    }
    return ret;
  }

  /**
   * Create a DatabaseNode based on the DatabaseFolder.
   * 
   * @param parentURL
   * @param folder
   * @return DatabaseNode based on the database folder.
   */
  private static DatabaseNode createNodeFromFolder(URL parentURL, ObjectFactory of,
      DatabaseFolder folder)
  {
    DatabaseNode node = null;
    // Need to ping get the data back here to see if it really exists
    DBFolderInstance folderInstance = of.createFolderInstance(folder.getType(), folder);
    if (folderInstance != null)
    {
      // Schema and catalog from the URL restrict the query to that owner.
      folderInstance.setProperty("SCHEMA", DBURLFormatHelper.getSchema(parentURL));
      folderInstance.setProperty("CATALOG", DBURLFormatHelper.getCatalog(parentURL));
      List children;
      try
      {
        children = folderInstance.getChildren(
            new String []
            { DBURLFormatHelper.getName(parentURL) }, true);
        if (children.size() > 0)
        {
          node = createObjectNodeImpl(parentURL, (DBObjectInstance)children.get(0));
        }
      }
      catch (SQLException e)
      {
        if (isReportError())
          ExceptionHandler.handleException(e);
      }
      catch (AbortException ae)
      {
        //swallow
      }
    }
    return node;
  }

  /**
   * Create ObjectNode Element for the given URL and DBObjectInstance.
   * 
   * @param url - URL describing the node.
   * @param inst - DBObjectInstance to associate with the node.
   * @return DatabaseNode based on the inputs.
   */
  public static DatabaseNode createObjectNode(URL url, DBObjectInstance inst)
  {
    DatabaseNode ret = null;
    // For synonyms internal name (e.g. 'long SYN is select * from dual') may be
    // different than external synonym's name. For Node element always use
    // internal name to allow
    // for export of the synonym.
    String name = (String)inst.getProperty("INTERNAL_NAME");
    if (name == null)
      name = (String)inst.getProperty("NAME");
    // An instance without a name gives no node.
    if (name != null)
    {
      // Correct the URL in case of dangling locate (owner was different)
      String owner = DBURLFormatHelper.getSchema(url);
      String instOwner = (String)inst.getProperty("SCHEMA");
      // A null instance schema keeps the URL's schema. A different one rebuilds the URL in the
      // instance's schema, e.g. a locate under schema A for an object owned by B yields a B URL,
      // keeping protocol, connection, catalog and type.
      if (instOwner != null && ModelUtil.areDifferent(owner, instOwner))
      {
        // The object is in another schema
        // Update the url so we get the correct schema/type owner
        url = DBURLFormatHelper.getURL(url.getProtocol(), DBURLFormatHelper
            .getConnectionName(url), DBURLFormatHelper.getCatalog(url), instOwner, DBURLFormatHelper
            .getBaseType(url));
        url = DBURLFormatHelper.getURL(url, name);
      }
      else
      {
        url = DBURLFormatHelper.getURL(url, name);
      }
      ret = createObjectNodeImpl(url, inst);
    }
    return ret;
  }

  /**
   * Create the object node for the URL and associate it with the DBObjectInstance
   * provided.
   * 
   * @param url
   * @param inst
   * @return DatabaseNode representing the parameters.
   */
  private static DatabaseNode createObjectNodeImpl(URL url, DBObjectInstance inst)
  {
    DatabaseNode ret = null;
    try
    {
      Class c = ((DatabaseObject)inst.getDescriptor()).getImplementationClass();
      // Descriptors without an implementation class get an ObjectNode.
      if (c == null)
        c = ObjectNode.class;
      assert Node.class.isAssignableFrom(c);
      // Whether found or newly created, the node is given this instance.
      ret = (DatabaseNode)NodeFactory.findOrCreate(c, url);
      ret.setNodeInstance(inst);
    }
    catch (Exception e)
    {
      // Any failure, including a class that is not a DatabaseNode, is reported if enabled and
      // gives null.
      if (isReportError())
        ExceptionHandler.handleException(e);
    }
    return ret;
  }

  /**
   * Object descriptors become nodes under the enclosed type URL. Other items become plain child
   * elements addressed by parent type and NAME.
   */
  public static Element createChildElement(URL parentURL, String parentType, DBChildInstance inst)
  {
    DatabaseItem item = inst.getDescriptor();
    if (item instanceof DatabaseObject)
    {
      // This is an object
      URL url = DBURLFormatHelper.getEnclosedTypeURL(parentURL, item.getType());
      // Pass in the object type url to createObjectNode
      return createObjectNode(url, (DBObjectInstance)inst);
    }
    else
    {
      String curName = (String)inst.getProperty("NAME");
      URL childURL = DBURLFormatHelper.getChildURL(parentURL, parentType, curName);
      return new ChildObjectElement(childURL, inst);
    }
  }

  /**
   * Affects only the calling thread and stays set until changed. Threads that never set it report
   * errors. Pass non-null, because callers unbox the result in if tests.
   */
  public static void setReportError(Boolean reportError)
  {
    DatabaseNavigatorElementFactory.reportError.set(reportError);
  }

  public static Boolean isReportError()
  {
    return reportError.get();
  }
}
