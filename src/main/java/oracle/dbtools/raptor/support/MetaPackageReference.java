package oracle.dbtools.raptor.support;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.ide.util.MetaResource;

import oracle.dbtools.raptor.utils.FileUtils;

/**
 * A package of the class path that holds definition files, together with its class loader.
 */
public class MetaPackageReference
{
  private final String m_package;
  private final ClassLoader m_loader;

  protected MetaPackageReference(String pkg, ClassLoader loader)
  {
    m_package = pkg;
    m_loader = loader != null ? loader : MetaPackageReference.class.getClassLoader();
  }

  public static MetaPackageReference createPackageReference(String pkg, ClassLoader loader)
  {
    return new MetaPackageReference(pkg, loader);
  }

  /**
   * @param resource the package as a resource (its path, "a/b/c" or "a.b.c")
   */
  public static MetaPackageReference createPackageReference(MetaResource resource)
  {
    String path = resource.getResourcePath();
    if (path.startsWith("/"))
    {
      path = path.substring(1);
    }
    if (path.endsWith("/"))
    {
      path = path.substring(0, path.length() - 1);
    }
    return new MetaPackageReference(path.replace('/', '.'), resource.getClassLoader());
  }

  public String getPackage()
  {
    return m_package;
  }

  /**
   * @return the files of the package whose names end with the suffix
   */
  public List<MetaURLReference> getURLReferences(String suffix)
  {
    List<MetaURLReference> ret = new ArrayList<MetaURLReference>();
    for (URL url : FileUtils.getFilesInPackage(m_package, m_loader, suffix))
    {
      ret.add(MetaURLReference.createURLReference(url, m_loader));
    }
    return ret;
  }
}
