// Stand-in for the IDE host API (not rebuilt here): base of typed views over a settings structure.
package oracle.javatools.data;

import java.lang.reflect.Constructor;

import oracle.javatools.util.Copyable;

public abstract class HashStructureAdapter implements Copyable
{
  protected final HashStructure _hash;

  protected HashStructureAdapter(HashStructure hash)
  {
    _hash = hash;
  }

  protected HashStructure getHashStructure()
  {
    return _hash;
  }

  /** The structure under key in the storage's settings, created when absent. */
  public static HashStructure findOrCreate(PropertyStorage storage, String key)
  {
    return findOrCreate(storage.getProperties(), key);
  }

  public static HashStructure findOrCreate(HashStructure structure, String key)
  {
    return structure.getOrCreateHashStructure(key);
  }

  /** Copies this view's settings into target (an adapter of the same class; null: a new one over a new structure) and returns it. */
  public Object copyTo(Object target)
  {
    if (target == null)
    {
      try
      {
        Constructor<? extends HashStructureAdapter> c = getClass().getDeclaredConstructor(HashStructure.class);
        c.setAccessible(true);
        target = c.newInstance(HashStructure.newInstance());
      }
      catch (ReflectiveOperationException e)
      {
        throw new IllegalStateException(e);
      }
    }
    HashStructure to = ((HashStructureAdapter) target)._hash;
    for (String key : to.keySet())
    {
      to.remove(key);
    }
    _hash.copyTo(to);
    return target;
  }
}
