package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.net.URL;

import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.util.Logger;
import oracle.ide.model.DefaultElement;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.util.WeakCache;

/**
 * BaseConnectionNode represents a connection to a URL, and provides some
 * standard database functionality to get the connection name, and open and
 * close a connection. These DB-based item will be represented in the
 * Navigators trees.
 * @param <T> connection/handle type.
 */
public abstract class BaseConnectionNode<T> 
  extends DefaultElement
  implements ViewableElement, Subject, IConnectionNode<T>
{
  /**
   * The Exceptionwrapper class is used to wrap other exceptions,
   * to be thrown to the caller.
   */
  public static class ExceptionWrapper extends IOException
  {
    /**
     * Wraps any throwable as an IOException so it can pass through methods declared to throw
     * IOException. The original is kept as the cause.
     */
    public ExceptionWrapper(Throwable t)
    {
      super();
      // The no-argument super leaves the cause unset, so initCause can be called here exactly
      // once.
      initCause(t);
    }
  } 
  
  // cache of connection nodes that can be queried via URL
  private static WeakCache<URL, BaseConnectionNode> s_cache;
  
  private URL m_url = null;
  
  private IdeSubject m_subject = new IdeSubject();
  
  /**
   * __LOCK__ is used for all synchronizing.
   */
  private Object __LOCK__ = new Object();
  
  /**
   * The connection associated with this Node.
   */
  private T m_conn = null;
  
  /**
   * Created on first use and shared by every subclass, so one URL maps to one node across all node
   * types.
   */
  protected static synchronized WeakCache<URL, BaseConnectionNode> getNodeCache()
  {
    if( s_cache == null )
      s_cache = new WeakCache<URL, BaseConnectionNode>();
    return s_cache;
  }
  
  /**
   * Add a connection node to the cache for future lookup.
   * @param url
   * @param node
   */
  protected static void cacheNode(URL url, BaseConnectionNode node)
  {
    getNodeCache().put(url, node);
  }
  
  /**
   * Remove a connection node from the cache. The node will no longer
   * be found with a URL lookup.
   * @param url
   */
  protected static void uncacheNode(URL url)
  {
    getNodeCache().remove(url);
  }
  
  /**
   * Lookup the BaseConnectionNode object for the given URL.
   * @param url The URL identifying the BaseConnectionNode.
   * @return The BaseConnectionNode for the URL.
   */
  @SuppressWarnings({"unchecked"})
  protected static <C extends BaseConnectionNode> C findConnectionNodeImpl(URL url)
  {
    return (C) getNodeCache().get(url);
  }
  
  /**
   * Returns the node cached for url, or builds one with type's no-argument constructor and
   * registers it through setURL. A cached node is returned as C without checking its class against
   * type.
   */
  protected static <C extends BaseConnectionNode> C findOrCreateConnectionNodeImpl(URL url, Class<C> type)
  {
    BaseConnectionNode node = findConnectionNodeImpl(url);
    if( node == null )
    {
      try
      {
        node = type.newInstance();
      } 
      catch( InstantiationException ie )
      {
        Logger.severe(type, ie);
      }
      catch( IllegalAccessException iae )
      {
        Logger.severe(type, iae);
      }
      // setURL caches the new node, so later lookups with the same URL return it instead of
      // creating another.
      node.setURL(url);
    }
    
    @SuppressWarnings({"unchecked"})
    C conn = (C) node;
    return conn;
  }
  
  protected BaseConnectionNode() { }
  
  /**
   * Get the connection instance for this node.
   * @return The DB connection.
   * @throws IOException Thrown on IO error.
   */
  @Override
  public final T getConnection() throws IOException
  {
    // The null check and the open both run under the lock, so concurrent callers open at most one
    // connection per node.
    synchronized( getLock() )
    {
      if( m_conn == null )
      {
        // call subclass implementation to open the connection
        m_conn = openConnectionImpl();
      }
      return m_conn;
    }
  }
  
  /**
   * Call getConnection method to ensure a connection is opened.
   * @return True if the connection is open. False if it could not be opened.
   */
  public final boolean openConnection()
  {
    // Returns true at once when a connection is already held. A failure to open is reported only
    // as false, and the IOException is dropped.
    boolean bConnectionOpen = isConnectionOpen();
    
    if( ! bConnectionOpen )
    {
      // connection not open
      try
      {
        getConnection();
        bConnectionOpen = true;
      }
      catch( IOException ioe )
      {
        // Connection not opened
      }
    }
    return bConnectionOpen;
  }
  
  /**
   * Replaces the connection, but only if one is already set.
   * @param conn The new connection.
   */
  public void reopenConnection(T conn){
	  // Does nothing when no connection is set, so this never opens a node that was closed or
	  // never opened.
	  synchronized( getLock() ){
          if( m_conn != null )
          {
        	  m_conn = conn;
          }
	  }
  }
  
  /**
   * Closes the connection if it is open, and forgets it.
   */
  public final void closeConnection()
  {
    synchronized( getLock() )
    {
      if( m_conn != null )
      {
        // call subclass implementation to close the connection
        closeConnectionImpl();
        // Cleared whatever closeConnectionImpl returns; its result is not used.
        m_conn = null;
      }
    }
  }
  
  /**
   * Close the connection. True=close connection, False=forget connection.
   * @param bClose True to close the connection.
   */
  public final void closeConnection(boolean bClose)
  {
    // With false the reference is dropped without calling closeConnectionImpl, so the underlying
    // connection stays as it was.
    if( bClose )
      this.closeConnection();
    else
      forgetConnection();
  }
  
  /**
   * Forget the connection without closing it.
   */
  private void forgetConnection()
  {
    synchronized( getLock() )
    {
      m_conn = null;
    }
  }
  
  protected final boolean isConnectionSet()
  {
    return m_conn != null;
  }
  
  /**
   * Called only from getConnection, under the lock, while no connection is set.
   */
  protected abstract T openConnectionImpl() throws IOException ;
  
  /**
   * Called only from closeConnection(), under the lock, while a connection is set.
   */
  protected abstract boolean closeConnectionImpl() ;

  
  /**
   * Check if the connection is open.
   * @return True if the connection is open.
   */
  @Override
  public final boolean isConnectionOpen()
  {
    // Open means only that a connection object is held; the connection itself is not checked.
    return m_conn != null;
  }
  
  /**
   * Every synchronized block in this class goes through this method, so an override changes the
   * lock for all of them.
   */
  protected Object getLock()
  {
    return __LOCK__;
  }
  

  /**
   * Get the name of the connection. This is used to register and retrieve
   * resources specific to this connection. This is also displayed to the
   * user.
   * @return The unique connection name.
   */
  @Override
  public abstract String getQualifiedConnectionName();
  
  public String getStoreName()
  {
    return null;
  }
  
  @Override
  public boolean mayHaveChildren()
  {
    // ALL DB nodes will have children
    return true;
  }
  
  @Override
  public final URL getURL()
  {
    return m_url;
  }
  
  @Override
  public final void setURL(URL url)
  {
    // A rename event fires only when a non-null URL replaces a non-null one, even if both are
    // equal. Setting the first URL or clearing to null fires nothing. The old URL is always
    // uncached before the new one is cached.
    boolean bRenamed = false;
    URL oldUrl = m_url;
    if( oldUrl != null )
    {
      bRenamed = (url != null);
        // remove the old URL from the cache
      uncacheNode(oldUrl);
    }
    
    m_url = url;
    if( url != null )
    {
      // add the node to the cache for query via URL pattern
      cacheNode(url, this);
    }
    
    if( bRenamed )
    {
      UpdateMessage.fireObjectRenamed(this);
    }
  }
  
  @Override
  public final void attach(Observer obs)
  {
    m_subject.attach(obs);
  }
  
  @Override
  public final void detach(Observer obs)
  {
    m_subject.detach(obs);
  }
  
  @Override
  public final void notifyObservers(Object obj, UpdateMessage um)
  {
    m_subject.notifyObservers(obj, um);
  }
    
}
