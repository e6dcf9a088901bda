// Stand-in for the IDE host API (not rebuilt here): reads resource paths of a hook element as MetaResources.
package oracle.ide.extension;

import javax.ide.util.MetaResource;

import oracle.javatools.data.HashStructure;

public class LazyResourceAdapter
{
  private final HashStructure _hash;

  private LazyResourceAdapter(HashStructure hash)
  {
    _hash = hash;
  }

  public static LazyResourceAdapter getInstance(HashStructure hash)
  {
    return new LazyResourceAdapter(hash);
  }

  /** The resource named under the key, or null. */
  public MetaResource getMetaResource(String key)
  {
    String path = _hash.getString(key);
    return path != null && !path.isEmpty() ? new MetaResource(LazyResourceAdapter.class.getClassLoader(), path.trim()) : null;
  }
}
