// Stand-in for the IDE host API (not rebuilt here): a resource named in the manifest, found through a class loader.
package javax.ide.util;

import java.net.URL;

public class MetaResource
{
  private final ClassLoader _classLoader;
  private final String _resourcePath;

  public MetaResource(ClassLoader classLoader, String resourcePath)
  {
    _classLoader = classLoader != null ? classLoader : MetaResource.class.getClassLoader();
    _resourcePath = resourcePath;
  }

  public String getResourcePath()
  {
    return _resourcePath;
  }

  public ClassLoader getClassLoader()
  {
    return _classLoader;
  }

  /** The resource's URL, or null where the class loader does not find it. */
  public URL toURL()
  {
    String path = _resourcePath.startsWith("/") ? _resourcePath.substring(1) : _resourcePath;
    return _classLoader.getResource(path);
  }

  @Override
  public String toString()
  {
    return _resourcePath;
  }
}
