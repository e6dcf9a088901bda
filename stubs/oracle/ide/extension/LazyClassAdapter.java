// Stand-in for the IDE host API (not rebuilt here): reads class names of a hook element as MetaClasses.
package oracle.ide.extension;

import javax.ide.util.MetaClass;

import oracle.javatools.data.HashStructure;

public class LazyClassAdapter
{
  private final HashStructure _hash;

  private LazyClassAdapter(HashStructure hash)
  {
    _hash = hash;
  }

  public static LazyClassAdapter getInstance(HashStructure hash)
  {
    return new LazyClassAdapter(hash);
  }

  /** The class named under the key, or null. */
  public MetaClass getMetaClass(String key)
  {
    String name = _hash.getString(key);
    return name != null && !name.isEmpty() ? new MetaClass<Object>(LazyClassAdapter.class.getClassLoader(), name.trim()) : null;
  }

  /** A new instance of the class named under the key (which must be a kind of type), or null when none is named. */
  public <T> T createInstance(Class<T> type, String key)
  {
    MetaClass meta = getMetaClass(key);
    try
    {
      return meta != null ? type.cast(meta.toClass().getDeclaredConstructor().newInstance()) : null;
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalArgumentException("cannot create " + meta, e);
    }
  }
}
