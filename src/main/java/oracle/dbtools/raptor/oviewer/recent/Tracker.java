/*
 * Records the URLs of database objects the user opens and broadcasts changes to that set. It
 * listens for opening viewer and PL/SQL nodes, attaches itself to each, and adds a URL on an open
 * or relation-change message. Object renames and removals, and the modification, removal or rename
 * of a connection, then update or prune the set. Each change reaches observers as a URL_ADDED,
 * URL_REMOVED or URL_CHANGED UpdateMessage through a lazily created IdeSubject, with set changes
 * and notifications made while holding the Tracker's own lock.
 */
package oracle.dbtools.raptor.oviewer.recent;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Service;
import oracle.ide.model.IdeSubject;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.Pair;

class Tracker extends NodeListener
    implements Subject, Observer, IObjectActionListener, ConnectionListener
{
  /**
   * Observers compare getMessageID against these IDs to tell additions, removals and renames
   * apart.
   */
  static final int URL_ADDED_MESSAGE = UpdateMessage.newMessageID("URLAdded");
  static final int URL_REMOVED_MESSAGE = UpdateMessage.newMessageID("URLRemoved");
  static final int URL_CHANGED_MESSAGE = UpdateMessage.newMessageID("URLChanged");

  /**
   * Created on the first attach; until then notifyObservers does nothing.
   */
  private Subject m_delegate;

  /**
   * Unordered and free of duplicates; the panel keeps its own newest-first order.
   */
  private Set<URL> m_recentURLs = new HashSet<URL>();

  Tracker()
  {
    // Registering for both node types makes nodeWillOpen run when either kind of node opens.
    Node.addNodeListenerForType(ViewerNode.class, this);
    Node.addNodeListenerForType(PlSqlNode.class, this);
    Connections.getInstance().addConnectionListener(this);
    ObjectActionController.addListener(this);
  }

  public void nodeWillOpen(NodeEvent e)
  {
    Node node = e.getNode();
    // Attaching here routes the node's later update messages, such as OBJECT_OPENED, to update.
    node.attach(this);
  }

  public void attach(Observer observer)
  {
    synchronized (this) {
      if (m_delegate == null) {
        m_delegate = new IdeSubject();
      }
      m_delegate.attach(observer);
    }
  }

  public void detach(Observer observer)
  {
    synchronized (this) {
      if (m_delegate != null) {
        m_delegate.detach(observer);
      }
    }
  }

  public void notifyObservers(Object arg, UpdateMessage hint)
  {
    synchronized (this) {
      if (m_delegate != null) {
        m_delegate.notifyObservers(arg, hint);
      }
    }
  }

  public void update(Object arg, UpdateMessage hint)
  {
    int hintId = hint.getMessageID();

    if (hintId == UpdateMessage.OBJECT_OPENED) {
      // Only a PL/SQL node with an OBJECT_ID property is recorded.
      if (arg instanceof PlSqlNode && ((PlSqlNode)arg).getProperty("OBJECT_ID") != null) {
        PlSqlNode node = (PlSqlNode)arg;
        URL url = node.getURL();
        addURL(url);
      }
    } else if (hintId == ViewerNode.RELATION_NODE_CHANGED_MESSAGE_ID) {
      URL url = ((ViewerNode)arg).getDBObject().getURL();
      addURL(url);
    }
  }
  
  /**
   * Observers get a URL_ADDED message even when the URL was already in the set; the panel drops
   * such duplicates itself.
   */
  private void addURL (URL url)
  {
    // only bother if it's a db object url
    if (DBURLFormatHelper.isDBURL(url)) {
    synchronized (this) {
        m_recentURLs.add(url);
      UpdateMessage msg;
        msg = new UpdateMessage(URL_ADDED_MESSAGE, this);
        msg.getAddObjects().add(url);
      notifyObservers(this, msg);
      }
    }
  }

  public Collection<URL> getRecentURLs()
  {
    // Returns a copy so the caller can iterate while the set changes; the panel calls this while
    // holding the Tracker's lock.
    return new ArrayList<URL>(m_recentURLs);
  }

  public void notify(String connName, ObjectAction action, Map<String, Object> metaData,
                     List<String> path, DBObject parent)
  {
  }

  public void reload(String s, ObjectAction objectAction, Map<String, Object> map, List<String> list,
                     DBObject dbObject)
  {
  }

  public void reloadParent(String s, ObjectAction objectAction, Map<String, Object> map, List<String> list,
                           DBObject dbObject)
  {
    // Only renames of a tracked URL are handled here. The last element of the path list is the new
    // name, and a new URL is built from it with the same connection, catalog, schema and type. An
    // empty list turns the rename into a removal.
    if (objectAction.isRenameAction()) {
      URL url = dbObject.getURL();
      synchronized (this) {
        if (m_recentURLs.contains(url)) {
          UpdateMessage msg;          
          if (list.size() > 0) {
          String newName = list.get(list.size() - 1);
          URL newURL =
              DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                                                dbObject.getConnectionName(),
                                                                dbObject.getCatalog(),
                                                                dbObject.getSchemaName(),
                                                                dbObject.getObjectType()),
                                       Service.handleMixedCase(newName));
            msg = new UpdateMessage(URL_CHANGED_MESSAGE, this);
          msg.getModifyObjects().add(new Pair<URL, URL>(url, newURL));
          m_recentURLs.remove(url);
          m_recentURLs.add(newURL);
          } else {
            m_recentURLs.remove(url);
            msg = new UpdateMessage(URL_REMOVED_MESSAGE, this);
            msg.getRemoveObjects().add(url);
          }
          notifyObservers(this, msg);
        }
      }
    }
  }

  public void removedFromParent(String s, ObjectAction objectAction, Map<String, Object> map, List<String> list,
                                DBObject dbObject)
  {
    URL url = dbObject.getURL();
    synchronized (this) {
      // A removal is announced only when the URL was actually tracked.
      if (m_recentURLs.remove(url)) {
        UpdateMessage msg = new UpdateMessage(URL_REMOVED_MESSAGE, this);
        msg.getRemoveObjects().add(url);
        notifyObservers(this, msg);
      }
    }
  }

  public void connectionAdded(ConnectionEvent connectionEvent)
  {    
  }

  public void connectionClosed(ConnectionEvent connectionEvent)
  {
  }

  public void connectionModified(ConnectionEvent connectionEvent)
  {
    // Modification, removal and rename of a connection all drop every tracked URL of that
    // connection.
    processConnectionModification(connectionEvent);
  }

  public void connectionOpened(ConnectionEvent connectionEvent)
  {
  }

  public void connectionRemoved(ConnectionEvent connectionEvent)
  {
    processConnectionModification(connectionEvent);
  }

  public void connectionRenamed(ConnectionEvent connectionEvent)
  {
    processConnectionModification(connectionEvent);
  }

  private void processConnectionModification(ConnectionEvent connectionEvent)
  {
    List<URL> urlsToRemove = null;
    String connName = connectionEvent.getConnectionName();
    synchronized (this) {
      // Matches are collected first and removed afterwards, because removing from a HashSet while
      // iterating it with for-each throws ConcurrentModificationException. For example, URLs on
      // connections A, A and B with an event for A send one message listing the two A URLs.
      for (URL url : m_recentURLs) {
        if (ModelUtil.areEqual(connName, DBURLFormatHelper.getConnectionName(url))) {
          if (urlsToRemove == null) {
            urlsToRemove = new ArrayList<URL>();
          }
          urlsToRemove.add(url);
        }
      }
      if (urlsToRemove != null) {
        UpdateMessage msg = new UpdateMessage(URL_REMOVED_MESSAGE, this);
        m_recentURLs.removeAll(urlsToRemove);
        msg.getRemoveObjects().addAll(urlsToRemove);
        notifyObservers(this, msg);
      }
    }
  }

}
