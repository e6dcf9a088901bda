// Stand-in for the IDE host API (not rebuilt here): a document of the IDE, found by its URL; it opens, saves,
// reverts and closes, and tells its node listeners and observers.
package oracle.ide.model;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import oracle.ide.net.URLFileSystem;

public class Node implements Element, Locatable, Subject, Dirtyable
{
  private static final Map<Class<?>, List<NodeListener>> s_typeListeners = new ConcurrentHashMap<Class<?>, List<NodeListener>>();
  private static final Map<Class<?>, List<NodeListener>> s_hierarchyListeners = new ConcurrentHashMap<Class<?>, List<NodeListener>>();

  private final Attributes _attributes = new Attributes();
  private final IdeSubject _subject = new IdeSubject();
  private final List<NodeListener> _listeners = new CopyOnWriteArrayList<NodeListener>();
  private URL _url;
  private boolean _open;
  private boolean _dirty;

  public Node()
  {
  }

  public Node(URL url)
  {
    _url = url;
  }

  /** Listens to the nodes of exactly that class. */
  public static void addNodeListenerForType(Class<? extends Node> type, NodeListener listener)
  {
    s_typeListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<NodeListener>()).add(listener);
  }

  /** Listens to the nodes of that class and its subclasses. */
  public static void addNodeListenerForTypeHierarchy(Class<? extends Node> type, NodeListener listener)
  {
    s_hierarchyListeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<NodeListener>()).add(listener);
  }

  public void addNodeListener(NodeListener listener)
  {
    _listeners.add(listener);
  }

  public void removeNodeListener(NodeListener listener)
  {
    _listeners.remove(listener);
  }

  private List<NodeListener> listeners()
  {
    List<NodeListener> all = new ArrayList<NodeListener>(_listeners);
    all.addAll(s_typeListeners.getOrDefault(getClass(), Collections.<NodeListener>emptyList()));
    for (Map.Entry<Class<?>, List<NodeListener>> e : s_hierarchyListeners.entrySet())
    {
      if (e.getKey().isInstance(this))
      {
        all.addAll(e.getValue());
      }
    }
    return all;
  }

  public URL getURL()
  {
    return _url;
  }

  /** Moves the node to the URL (the node cache follows). */
  public void setURL(URL url)
  {
    URL old = _url;
    _url = url;
    NodeFactory.recache(this, old);
  }

  public String getShortLabel()
  {
    return _url != null ? URLFileSystem.getFileName(_url) : "";
  }

  public String getLongLabel()
  {
    return _url != null ? URLFileSystem.getPlatformPathName(_url) : getShortLabel();
  }

  public String getToolTipText()
  {
    return getLongLabel();
  }

  public Icon getIcon()
  {
    return null;
  }

  public Attributes getAttributes()
  {
    return _attributes;
  }

  public boolean mayHaveChildren()
  {
    return false;
  }

  public Iterator getChildren()
  {
    return Collections.emptyIterator();
  }

  public Object getData()
  {
    return this;
  }

  public boolean isOpen()
  {
    return _open;
  }

  /** Opens the node once: a second caller meanwhile waits for the first open to end. */
  public synchronized void open() throws IOException
  {
    if (_open)
    {
      return;
    }
    for (NodeListener l : listeners())
    {
      l.nodeWillOpen(new NodeEvent(this));
    }
    openImpl();
    _open = true;
    for (NodeListener l : listeners())
    {
      l.nodeOpened(new NodeEvent(this));
    }
  }

  /** Opens the node if it is not open yet; a failure leaves it closed. */
  public void ensureOpen()
  {
    if (!isOpen())
    {
      try
      {
        open();
      }
      catch (IOException e)
      {
        // the node stays closed
      }
    }
  }

  /** Marks the node open or closed, without opening or closing anything. */
  protected void setOpen(boolean open)
  {
    _open = open;
  }

  /** Whether the node's file cannot be written. */
  public boolean isReadOnly()
  {
    URL url = getURL();
    return url != null && URLFileSystem.isReadOnly(url);
  }

  /** Closes the node and forgets its unsaved changes. */
  public void close() throws IOException
  {
    for (NodeListener l : listeners())
    {
      l.nodeWillClose(new NodeEvent(this));
    }
    closeImpl();
    _open = false;
    markDirty(false);
    for (NodeListener l : listeners())
    {
      l.nodeClosed(new NodeEvent(this));
    }
  }

  public void save() throws IOException
  {
    saveImpl();
    markDirty(false);
    for (NodeListener l : listeners())
    {
      l.nodeSaved(new NodeEvent(this));
    }
  }

  /** Drops the unsaved changes and reads the node again. */
  public void revert() throws IOException
  {
    revertImpl();
    markDirty(false);
    for (NodeListener l : listeners())
    {
      l.nodeReverted(new NodeEvent(this));
    }
    UpdateMessage.fireStructureChanged(this);
  }

  protected void openImpl() throws IOException
  {
  }

  protected void closeImpl() throws IOException
  {
  }

  protected void saveImpl() throws IOException
  {
  }

  protected void revertImpl() throws IOException
  {
  }

  public boolean isDirty()
  {
    return _dirty;
  }

  public void markDirty(boolean dirty)
  {
    if (_dirty == dirty)
    {
      return;
    }
    _dirty = dirty;
    if (dirty)
    {
      _attributes.set(ElementAttributes.DIRTY);
    }
    else
    {
      _attributes.unset(ElementAttributes.DIRTY);
    }
    for (NodeListener l : listeners())
    {
      l.nodeDirtyStateChanged(new NodeEvent(this), dirty);
    }
  }

  public void attach(Observer observer)
  {
    _subject.attach(observer);
  }

  public void detach(Observer observer)
  {
    _subject.detach(observer);
  }

  public void notifyObservers(Object subject, UpdateMessage message)
  {
    _subject.notifyObservers(subject, message);
  }

  @Override
  public String toString()
  {
    return getShortLabel();
  }
}
