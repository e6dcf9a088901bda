// Stand-in for the IDE host API (not rebuilt here): a map whose values may be collected when nothing else holds them.
package oracle.javatools.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakCache<K, V>
{
  private final Map<K, WeakReference<V>> _map = new HashMap<K, WeakReference<V>>();

  public synchronized V get(K key)
  {
    WeakReference<V> ref = _map.get(key);
    V v = ref == null ? null : ref.get();
    if (ref != null && v == null)
    {
      _map.remove(key);
    }
    return v;
  }

  public synchronized V put(K key, V value)
  {
    WeakReference<V> old = _map.put(key, new WeakReference<V>(value));
    return old == null ? null : old.get();
  }

  public synchronized V remove(K key)
  {
    WeakReference<V> old = _map.remove(key);
    return old == null ? null : old.get();
  }
}
