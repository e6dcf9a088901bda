package oracle.dbtools.raptor.navigator.db;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.ConnectionInitializer;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DisconnectVetoException;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.event.DBObjectProviderListener;

/**
 * DBAdapter is the class that handles notification from the DB API
 * layer and notifies the UI when necessary. This implementation also
 * handles UI notification when changes are made via object actions.
 */
public final class DBAdapter
{
  /**
   * Created eagerly when the class is initialized. The constructor registers all listeners, so the
   * first registerTreeUpdater call is what starts listening.
   */
  private static DBAdapter INSTANCE = new DBAdapter();
  
  /**
   * Helper method to ensure this class is initialized and to
   * register a UIUpdater that will be used to modify the UI.
   * @param updater UIUpdater used to modify the UI.
   */
  public static void registerTreeUpdater(UIUpdater updater)
  {
              INSTANCE.m_updaters.add(updater);
  }
  /**
   * Copy-on-write lets updaters be added while another thread iterates in getUpdatersForObject.
   * Updaters are never removed, and a duplicate registration is called twice.
   */
  private List<UIUpdater> m_updaters = new CopyOnWriteArrayList<UIUpdater>();
  
  /**
   * Find all UIUpdaters that can handle the object (as specified by the DBObject)
   * and return them in a list.
   * @param obj Passed to each UIUpdater to determine if it can handle the object.
   * @return A List of UIUpdaters that will handle the object. If none is found, the list is empty.
   */
  private Collection<UIUpdater> getUpdatersForObject(DBObject obj)
  {
    // Returns a new list; it is empty when no updater can handle obj.
    List<UIUpdater> ret = new ArrayList<UIUpdater>();
    for( UIUpdater updater : m_updaters)
    {
      if( updater.canHandleObject(obj) )
        ret.add(updater);
    }
    return ret;
  }
  
  /*
   * Create the IObjectActionListener instance.
   */
  private IObjectActionListener m_actionListener =
     new IObjectActionListener()
  {
    @Override
    public final void removedFromParent( final String connName ,
                                         final ObjectAction action ,
                                         Map<String, Object> parameters ,
                                         List<String> uniqueIds ,
                                         final DBObject obj )
    {
      // Updaters are chosen on the calling thread and invoked later on the UI thread. Nothing is
      // queued when none match.
      final Collection<UIUpdater> updaters = getUpdatersForObject(obj);
      if( updaters.size() > 0 )
      {
        invokeUI(new Runnable(){
          public void run()
          {
            for( UIUpdater updater : updaters )
            {
              updater.objectRemoved(connName, obj);
            }
          }
        });
      }
    }

    @Override
    public final void reloadParent( final String connName ,
                                    final ObjectAction action ,
                                    Map<String, Object> parameters ,
                                    List<String> uniqueIds ,
                                    final DBObject obj )
    {
      final Collection<UIUpdater> updaters = getUpdatersForObject(obj);
      if( updaters.size() > 0 )
      {
        invokeUI(new Runnable(){
          public void run()
          {
            for( UIUpdater updater : updaters )
            {
              updater.refreshParent(connName, obj);
            }
          }
        });
      }
    }

    @Override
    public final void reload( final String connName ,
                              final ObjectAction action ,
                              Map<String, Object> parameters ,
                              List<String> uniqueIds ,
                              final DBObject obj )
    {
      final Collection<UIUpdater> updaters = getUpdatersForObject(obj);
      if( updaters.size() > 0 )
      {
        invokeUI(new Runnable(){
          public void run()
          {
            for( UIUpdater updater : updaters )
            {
              updater.refreshObject(connName, obj);
            }
          }
        });
      }
    }

    @Override
    public void notify( String connName ,
                        ObjectAction action ,
                        Map<String, Object> parameters ,
                        List<String> uniqueIds ,
                        DBObject obj )
    {
      // don't care about this
    }
  };

  /**
   * ConnListener just listens on connect/disconnect so it
   * can attach/detach DB API listeners.
   */
  private class ConnListener
    implements ConnectionInitializer
             , ConnectionDisconnectListener
  {
    /**
     * Never vetoes a disconnect.
     */
    @Override
     public void checkDisconnect( ConnectionDetails conn )
      throws DisconnectVetoException
    {
    }

    @Override
    public void connectionDisconnected( ConnectionDetails conn )
    {
      Database db = conn.getDatabase();
      if( db != null )
      {
        // disconnected, so remove the listener
        db.removeProviderListener(m_dbAPIListener);
      }
    }

    /**
     * The same listener instance is added to every connection's Database, so one listener serves
     * all connections.
     */
    @Override
    public void initializeConnection( ConnectionDetails conn )
    {
      Database db = conn.getDatabase();
      if( db != null )
      {
        // listen to the Database instance for changes
        db.addProviderListener(m_dbAPIListener);
      }
      // no other initialization
    }
  }
  private ConnListener m_connListener = new ConnListener();
  
  /*
   * Listen to the DB API for changes.
   */
  private DBObjectProviderListener m_dbAPIListener = new DBObjectProviderListener(){
    // Groups added objects by type URL so each folder is queried once and gets a single
    // children-added event. For example, three objects resolving to one type URL and one to
    // another give two queries.
    public void schemaObjectsAdded(DBObjectProvider p, Schema schema, Collection< ? extends SchemaObject> objects)
    {
      Map<URL, Set<String>> parentMap = new HashMap<URL, Set<String>>();

      Database db = (Database) p;

      for(SchemaObject schemaObject : objects)
      {
        URL type = getTypeURL(db, schemaObject);

        Set<String> names = parentMap.get(type);
        if(names == null)
        {
          names = new HashSet<String>();
          parentMap.put(type, names);
        }
        names.add(schemaObject.getName());
      }

      for(Map.Entry<URL, Set<String>> entry : parentMap.entrySet())
      {
        final URL url = entry.getKey();
        final Node parent = NodeFactory.find(url);
        // Only folders NodeFactory already knows are updated; objects whose folder is not found
        // are ignored. The cast through Object lets the instanceof compile regardless of how Node
        // and ObjectFolder are related.
        if((Object) parent instanceof ObjectFolder)
        {
          DBFolderInstance instance = ((ObjectFolder) (Object) parent).getFolderInstance();
          if(instance != null)
          {
            final List<Element> adds = new ArrayList<Element>();

            try{
              // getChildren runs on the notifying thread; only the event firing is moved to the UI
              // thread.
              List<? extends DBObjectInstance> objInstances = instance.getChildren(entry.getValue().toArray(new String[0]), true);
              for(DBObjectInstance objInstance : objInstances)
              {
                DatabaseNode node = DatabaseNavigatorElementFactory.createObjectNode(url, objInstance);
                if(node != null)
                {
                  adds.add(node);
                }
              }
            }
            catch(SQLException sqle)
            {
              // After an SQL error, nodes built before it are still fired.
              ExceptionHandler.handleException(sqle);
            }
            catch(AbortException ae)
            {
              adds.clear(); // if aborted, don't add anything
            }

            // Fired even when adds is empty.
            invokeUI(new Runnable(){
              public void run()
              {
                UpdateMessage.fireChildrenAdded(parent, adds);
              }
            });
          }
        }
      }
    }

    @Override
    public void schemaObjectsRemoved(DBObjectProvider p, Schema schema, Collection< ? extends SchemaObject> objects)
    {
   }

    @Override
    public void objectUpdated(DBObjectChange change)
    {
        // Only schema objects are handled; updates to other objects are ignored.
        if( change.getDBObject() instanceof SchemaObject )
        {
            final SchemaObject dbobj = (SchemaObject) change.getDBObject();

            Database db = (Database) change.getProvider();
            db.getQualifiedName();
            URL typeUrl = getTypeURL(db, dbobj);

            URL objUrl = DBURLFormatHelper.getURL( typeUrl, dbobj.getName() );

            // After a rename the node is still found under its old URL. The object is therefore
            // copied and given back its old name and schema to rebuild that URL. For example,
            // renaming A to B looks up the node at the URL built from A.
            SchemaObject oldDbobj = dbobj;
            if(change.hasNameChanged())
            {
                // rebuild the object as it was before the rename
                oldDbobj = (SchemaObject) dbobj.copyTo(null, true);
                PropertyChangeEvent pce = change.getPropertyChange("name");
                if(pce != null)
                  oldDbobj.setName((String) pce.getOldValue());

                pce = change.getPropertyChange("schema");
                if(pce != null)
                  oldDbobj.setSchema((Schema) pce.getOldValue());
            }

            final URL oldTypeUrl = getTypeURL(db, oldDbobj);
            final URL oldObjurl = DBURLFormatHelper.getURL(oldTypeUrl, oldDbobj.getName());

            // The parent comes from the new type URL. The node is updated only if both that folder
            // and the node at the old URL exist.
            final Node parent = NodeFactory.find(typeUrl);

            if((Object) parent instanceof ObjectFolder)
            {
              final Node node = NodeFactory.find(oldObjurl);

              if(node instanceof DatabaseNode)
              {
                DBFolderInstance instance = ((ObjectFolder) (Object) parent).getFolderInstance();

                if(instance != null)
                {
                  try
                  {
                    // Looked up by the new name; an empty result leaves the node untouched.
                    List<? extends DBObjectInstance> objInstances = instance.getChildren(new String[] { dbobj.getName() }, true);
                    if(objInstances.size() > 0)
                    {
                      DBObjectInstance newInstance = objInstances.get(0);
                      ((DatabaseNode) node).setNodeInstance(newInstance);

                      // The node instance is replaced even when the URL is unchanged. The URL
                      // change and events happen only when the URLs differ.
                      if(ModelUtil.areDifferent(objUrl, oldObjurl))
                      {
                        invokeUI(new Runnable(){
                          public void run()
                          {
                            // Runs on the UI thread. The URL is updated before any event is fired.
                            node.setURL(objUrl);

                            //if type urls are different, then item needs to move
                            if(ModelUtil.areDifferent(typeUrl, oldTypeUrl))
                            {
                              //remove from the old parent
                              Node oldParent = NodeFactory.find(oldTypeUrl);
                              // When the old folder is not found, only the add to the new parent
                              // is fired.
                              if(oldParent != null)
                                UpdateMessage.fireChildRemoved(oldParent, (Element) node);

                              //add to parent
                              UpdateMessage.fireChildAdded(parent, (Element) node);
                            }
                            UpdateMessage.fireObjectRenamed(node);
                          }
                        });
                      }
                    }
                  }
                  catch( SQLException sqle )
                  {
                    ExceptionHandler.handleException(sqle);
                  }
                  catch( AbortException ae )
                  {
                    // interrupted
                  }
                }
              }
            }
          }
        }
    };
    
  /**
   * Construct the DBAdapter instance. Private so there is only
   * one instance of this class, ever!
   */
  private DBAdapter()
  {
    // Listeners are registered first; the loop below then covers connections already open.
    // Connections with no Database, or not alive, are skipped here.
    ObjectActionController.addListener(m_actionListener);
    Connections conns = Connections.getInstance();
    conns.addInitializer(m_connListener);
    conns.addConnectionDisconnectListener(m_connListener);
    
    // listen to DB API on all open connections
    for( String connName : conns.getConnNames() )
    {
      try
      {
        Database db = conns.getDatabase(connName, false);
        if( db != null && db.isConnectionAlive() )
        {
          db.addProviderListener(m_dbAPIListener);
        }
      }
      catch( DBException dbe )
      {
        // A failing connection is logged and does not stop the loop.
        Logger.severe(DBAdapter.class, dbe);
      }
    }
  }
  
  /**
   * Invoke the runnable in the UI thread. If already in the UI thread,
   * then invoke it. If not in the UI thread, then use the mechanism
   * to ensure it is invoked in the UI thread.
   * @param r The runnable to execute in the UI thread.
   */
  protected final void invokeUI(Runnable r)
  {
    // On the event thread the runnable runs before invokeUI returns; otherwise it runs later,
    // after the caller continues.
    if( SwingUtilities.isEventDispatchThread() )
    {
      r.run();
    }
    else
    {
      SwingUtilities.invokeLater(r);
    }
  }
  
  /**
   * Resolves the schema object to its navigator URL and returns its type URL, which serves as
   * the NodeFactory key for its folder.
   */
  private URL getTypeURL(Database db, SchemaObject so) {
    final URL dbobj = URLResolver.resolveSchemaObject(db, so);

    return DBURLFormatHelper.getTypeURL(dbobj);
  }
}
