// Stand-in for the IDE host API (not rebuilt here): a node that holds child elements.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultContainer extends Node implements Folder
{
  /** The children, in order. */
  protected final List<Element> _children = new ArrayList<Element>();

  public DefaultContainer()
  {
  }

  public DefaultContainer(URL url)
  {
    super(url);
  }

  @Override
  public boolean mayHaveChildren()
  {
    return true;
  }

  /** The children, in order; the container opens on first use (its openImpl may fill them). */
  @Override
  public Iterator getChildren()
  {
    ensureOpen();
    synchronized (this)
    {
      return new ArrayList<Element>(_children).iterator();
    }
  }

  public boolean add(Element child)
  {
    return add(child, false);
  }

  /** Adds the child when not there yet; with notify the observers hear of it. */
  public boolean add(Element child, boolean notify)
  {
    boolean added;
    synchronized (this)
    {
      added = !_children.contains(child) && _children.add(child);
    }
    if (added && notify)
    {
      UpdateMessage.fireChildAdded(this, child);
    }
    return added;
  }

  public boolean remove(Element child)
  {
    return remove(child, false);
  }

  public boolean remove(Element child, boolean notify)
  {
    boolean removed;
    synchronized (this)
    {
      removed = _children.remove(child);
    }
    if (removed && notify)
    {
      UpdateMessage.fireChildRemoved(this, child);
    }
    return removed;
  }

  /** The number of children. */
  public synchronized int size()
  {
    return _children.size();
  }

  public synchronized boolean containsChild(Element child)
  {
    return _children.contains(child);
  }
}
