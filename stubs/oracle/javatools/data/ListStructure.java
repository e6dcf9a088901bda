// Stand-in for the IDE host API (not rebuilt here): a list of settings values (strings, URLs,
// nested structures) whose changes reach the listeners of the structure that holds it.
package oracle.javatools.data;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListStructure extends AbstractList<Object>
{
  private final List<Object> _list = new ArrayList<Object>();
  Object _parent;
  String _keyInParent;

  protected ListStructure()
  {
  }

  public static ListStructure newInstance()
  {
    return new ListStructure();
  }

  /** The object to lock on while iterating. */
  public Object iteratorLock()
  {
    return this;
  }

  @Override
  public synchronized Object get(int index)
  {
    return _list.get(index);
  }

  @Override
  public synchronized int size()
  {
    return _list.size();
  }

  @Override
  public void add(int index, Object element)
  {
    synchronized (this)
    {
      _list.add(index, element);
      modCount++;
    }
    adopt(element);
    changed();
  }

  @Override
  public Object set(int index, Object element)
  {
    Object old;
    synchronized (this)
    {
      old = _list.set(index, element);
    }
    adopt(element);
    changed();
    return old;
  }

  @Override
  public Object remove(int index)
  {
    Object old;
    synchronized (this)
    {
      old = _list.remove(index);
      modCount++;
    }
    changed();
    return old;
  }

  ListStructure copy()
  {
    ListStructure copy = newInstance();
    for (Object o : this)
    {
      if (o instanceof HashStructure)
      {
        o = ((HashStructure) o).copyTo((HashStructure) null);
      }
      else if (o instanceof ListStructure)
      {
        o = ((ListStructure) o).copy();
      }
      copy._list.add(o);
      copy.adopt(o);
    }
    return copy;
  }

  private void adopt(Object element)
  {
    if (element instanceof HashStructure)
    {
      ((HashStructure) element)._parent = this;
    }
    else if (element instanceof ListStructure)
    {
      ((ListStructure) element)._parent = this;
    }
  }

  private void changed()
  {
    fire(new ChangeInfo(ChangeInfo.CHANGED, "", "", null, null));
  }

  void fire(ChangeInfo info)
  {
    if (_parent instanceof HashStructure && _keyInParent != null)
    {
      ChangeInfo listInfo = info.getPropertyName().length() == 0
        ? new ChangeInfo(ChangeInfo.CHANGED, _keyInParent, _keyInParent, null, this)
        : info.under(_keyInParent);
      ((HashStructure) _parent).fire(listInfo);
    }
    else if (_parent instanceof ListStructure)
    {
      ((ListStructure) _parent).fire(info);
    }
  }
}
