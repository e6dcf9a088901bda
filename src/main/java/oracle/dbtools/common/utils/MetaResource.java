package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A classpath resource: a path (with or without a leading "/") and the class loader to read it
 * through.
 */
public class MetaResource
{
  private final ClassLoader m_loader;
  private final String m_path;

  public MetaResource(ClassLoader loader, String resourcePath)
  {
    m_loader = loader != null ? loader : MetaResource.class.getClassLoader();
    m_path = resourcePath;
  }

  public ClassLoader getClassLoader()
  {
    return m_loader;
  }

  public String getResourcePath()
  {
    return m_path;
  }

  /**
   * @return the resource's URL, or null when there is no such resource
   */
  public URL toURL()
  {
    if (m_path == null)
    {
      return null;
    }
    return m_loader.getResource(m_path.startsWith("/") ? m_path.substring(1) : m_path);
  }

  /**
   * @return the resource's content, or null when there is no such resource
   */
  public InputStream openStream() throws IOException
  {
    URL url = toURL();
    return url != null ? url.openStream() : null;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof MetaResource && m_loader == ((MetaResource) o).m_loader
        && ModelUtil.areEqual(normal(m_path), normal(((MetaResource) o).m_path));
  }

  @Override
  public int hashCode()
  {
    String p = normal(m_path);
    return p != null ? p.hashCode() : 0;
  }

  private static String normal(String path)
  {
    return path != null && path.startsWith("/") ? path.substring(1) : path;
  }

  @Override
  public String toString()
  {
    return String.valueOf(m_path);
  }
}
