// Stand-in for the IDE host API (not rebuilt here): a tree of settings: keys map to strings, nested
// structures and lists; changes reach the listeners of the structure and of its parents.
package oracle.javatools.data;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class HashStructure
{
  private final Map<String, Object> _map = new LinkedHashMap<String, Object>();
  private final HashStructure _base;
  private final List<StructureChangeListener> _listeners = new CopyOnWriteArrayList<StructureChangeListener>();
  Object _parent;
  String _keyInParent;
  private boolean _dirty;
  private volatile Map<HashStructure, List<ChangeInfo>> _held;

  protected HashStructure(HashStructure base)
  {
    _base = base;
  }

  public static HashStructure newInstance()
  {
    return new HashStructure(null);
  }

  /** Reads fall back to base where top holds no value; writes go to top. */
  public static HashStructure newChainForOverriding(HashStructure top, HashStructure base)
  {
    HashStructure chain = new HashStructure(base);
    if (top != null)
    {
      top.copyTo(chain);
    }
    return chain;
  }

  public synchronized Object getObject(String key)
  {
    Object v = _map.get(key);
    if (v == null && _base != null)
    {
      v = _base.getObject(key);
    }
    return v;
  }

  public synchronized Set<String> keySet()
  {
    Set<String> keys = new LinkedHashSet<String>();
    if (_base != null)
    {
      keys.addAll(_base.keySet());
    }
    keys.addAll(_map.keySet());
    return keys;
  }

  public boolean containsKey(String key)
  {
    return getObject(key) != null;
  }

  public int size()
  {
    return keySet().size();
  }

  public Object remove(String key)
  {
    Object old;
    synchronized (this)
    {
      old = _map.remove(key);
    }
    if (old != null)
    {
      fire(new ChangeInfo(ChangeInfo.REMOVED, key, key, old, null));
    }
    return old;
  }

  public String getString(String key)
  {
    return getString(key, null);
  }

  public String getString(String key, String defaultValue)
  {
    Object v = getObject(key);
    return v == null ? defaultValue : v.toString();
  }

  public void putString(String key, String value)
  {
    putObject(key, value);
  }

  /** notify: whether the listeners hear of the change. */
  public void putString(String key, String value, boolean notify)
  {
    if (notify)
    {
      putString(key, value);
    }
    else
    {
      synchronized (this)
      {
        if (value == null)
        {
          _map.remove(key);
        }
        else
        {
          _map.put(key, value);
        }
      }
    }
  }

  public boolean getBoolean(String key)
  {
    return getBoolean(key, false);
  }

  public boolean getBoolean(String key, boolean defaultValue)
  {
    Object v = getObject(key);
    return v == null ? defaultValue : Boolean.parseBoolean(v.toString().trim());
  }

  public void putBoolean(String key, boolean value)
  {
    putObject(key, String.valueOf(value));
  }

  public int getInt(String key)
  {
    return getInt(key, 0);
  }

  public int getInt(String key, int defaultValue)
  {
    Object v = getObject(key);
    if (v == null)
    {
      return defaultValue;
    }
    try
    {
      return Integer.parseInt(v.toString().trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  public void putInt(String key, int value)
  {
    putObject(key, String.valueOf(value));
  }

  public double getDouble(String key)
  {
    Object v = getObject(key);
    try
    {
      return v == null ? 0 : Double.parseDouble(v.toString().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  /** 1 when this structure holds the key itself, 2 when only its base does, 0 when neither. */
  public synchronized int keyStatus(String key)
  {
    if (_map.containsKey(key))
    {
      return 1;
    }
    return _base != null && _base.getObject(key) != null ? 2 : 0;
  }

  public URL getURL(String key)
  {
    Object v = getObject(key);
    if (v == null || v instanceof URL)
    {
      return (URL) v;
    }
    try
    {
      return new URL(v.toString());
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  public void putURL(String key, URL value)
  {
    putObject(key, value == null ? null : value.toExternalForm());
  }

  public HashStructure getHashStructure(String key)
  {
    Object v = getObject(key);
    return v instanceof HashStructure ? (HashStructure) v : null;
  }

  public HashStructure getOrCreateHashStructure(String key)
  {
    synchronized (this)
    {
      Object v = _map.get(key);
      if (v instanceof HashStructure)
      {
        return (HashStructure) v;
      }
    }
    HashStructure hs = newInstance();
    HashStructure inherited = _base == null ? null : _base.getHashStructure(key);
    if (inherited != null)
    {
      hs = newChainForOverriding(null, inherited);
    }
    putHashStructure(key, hs);
    return hs;
  }

  public void putHashStructure(String key, HashStructure value)
  {
    putObject(key, value);
  }

  public ListStructure getListStructure(String key)
  {
    Object v = getObject(key);
    return v instanceof ListStructure ? (ListStructure) v : null;
  }

  public ListStructure getOrCreateListStructure(String key)
  {
    ListStructure ls = getListStructure(key);
    if (ls == null)
    {
      ls = ListStructure.newInstance();
      putListStructure(key, ls);
    }
    return ls;
  }

  public void putListStructure(String key, ListStructure value)
  {
    putObject(key, value);
  }

  /**
   * The values stored under the key as a list: the elements of a list structure, or the one
   * value itself; empty when nothing is stored.
   */
  @SuppressWarnings("rawtypes")
  public List getAsList(String key)
  {
    Object v = getObject(key);
    if (v == null)
    {
      return Collections.emptyList();
    }
    if (v instanceof ListStructure)
    {
      return new ArrayList<Object>((ListStructure) v);
    }
    return Collections.singletonList(v);
  }

  public void putObject(String key, Object value)
  {
    if (value == null)
    {
      remove(key);
      return;
    }
    Object old;
    synchronized (this)
    {
      old = _map.put(key, value);
    }
    if (value instanceof HashStructure)
    {
      ((HashStructure) value)._parent = this;
      ((HashStructure) value)._keyInParent = key;
    }
    else if (value instanceof ListStructure)
    {
      ((ListStructure) value)._parent = this;
      ((ListStructure) value)._keyInParent = key;
    }
    if (old == null || !old.equals(value))
    {
      fire(new ChangeInfo(old == null ? ChangeInfo.ADDED : ChangeInfo.CHANGED, key, key, old, value));
    }
  }

  /** Copies every entry into target (a new structure when null) and returns it. */
  public HashStructure copyTo(HashStructure target)
  {
    if (target == null)
    {
      target = newInstance();
    }
    for (String key : keySet())
    {
      Object v = getObject(key);
      if (v instanceof HashStructure)
      {
        v = ((HashStructure) v).copyTo((HashStructure) null);
      }
      else if (v instanceof ListStructure)
      {
        v = ((ListStructure) v).copy();
      }
      target.putObject(key, v);
    }
    return target;
  }

  public boolean isDirty()
  {
    return _dirty;
  }

  public void markDirty(boolean dirty)
  {
    _dirty = dirty;
  }

  public void addStructureChangeListener(StructureChangeListener listener)
  {
    _listeners.add(listener);
  }

  public void removeStructureChangeListener(StructureChangeListener listener)
  {
    _listeners.remove(listener);
  }

  /**
   * Holds the changes of this structure and of those kept in it until fireHeldChanges, as the host does while the
   * pages of its preferences dialog store their values: the listeners then hear of them once, when they are committed.
   */
  public synchronized void holdChanges()
  {
    _held = new LinkedHashMap<HashStructure, List<ChangeInfo>>();
  }

  /** Tells each listener of the changes held since holdChanges, in one event per structure. */
  public void fireHeldChanges()
  {
    Map<HashStructure, List<ChangeInfo>> held;
    synchronized (this)
    {
      held = _held;
      _held = null;
    }
    if (held == null)
    {
      return;
    }
    for (Map.Entry<HashStructure, List<ChangeInfo>> e : held.entrySet())
    {
      e.getKey().tell(e.getValue().toArray(new ChangeInfo[0]));
    }
  }

  private void tell(ChangeInfo[] infos)
  {
    if (!_listeners.isEmpty())
    {
      StructureChangeEvent event = new StructureChangeEvent(this, infos);
      for (StructureChangeListener l : _listeners)
      {
        l.structureValuesChanged(event);
      }
    }
  }

  /** The changes held by the outermost structure this one is kept in, or null. */
  private Map<HashStructure, List<ChangeInfo>> held()
  {
    HashStructure top = this;
    for (Object p = _parent; p != null; p = p instanceof HashStructure ? ((HashStructure) p)._parent : ((ListStructure) p)._parent)
    {
      if (p instanceof HashStructure)
      {
        top = (HashStructure) p;
      }
    }
    return top._held;
  }

  void fire(ChangeInfo info)
  {
    _dirty = true;
    Map<HashStructure, List<ChangeInfo>> held = held();
    if (held != null)
    {
      synchronized (held)
      {
        held.computeIfAbsent(this, k -> new ArrayList<ChangeInfo>()).add(info);
      }
    }
    else
    {
      tell(new ChangeInfo[] { info });
    }
    if (_parent instanceof HashStructure && _keyInParent != null)
    {
      ((HashStructure) _parent).fire(info.under(_keyInParent));
    }
    else if (_parent instanceof ListStructure)
    {
      ((ListStructure) _parent).fire(info);
    }
  }

  @Override
  public String toString()
  {
    return _map.toString();
  }
}
