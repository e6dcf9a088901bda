/*
 * Pairs a URL with the class loader to resolve against it, falling back to this class's own loader
 * when none is given. The factories accept a URL, a file or a resource. openInputStream reads the
 * URL. Equality and hashing go by the URL's external form, so two references to the same URL text
 * are equal whatever their loaders.
 */
package oracle.dbtools.raptor.support;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.ide.util.MetaResource;

/**
 * A definition file (by URL) together with the class loader that its classes and resources are
 * loaded through.
 */
public class MetaURLReference
{
  private final URL m_url;
  private final ClassLoader m_loader;

  protected MetaURLReference(URL url, ClassLoader loader)
  {
    m_url = url;
    m_loader = loader != null ? loader : MetaURLReference.class.getClassLoader();
  }

  public static MetaURLReference createURLReference(URL url, ClassLoader loader)
  {
    return new MetaURLReference(url, loader);
  }

  public static MetaURLReference createURLReference(File file, ClassLoader loader)
  {
    try
    {
      return new MetaURLReference(file.toURI().toURL(), loader);
    }
    catch (MalformedURLException e)
    {
      // A file whose URI cannot form a URL is reported as an illegal argument that names the file.
      throw new IllegalArgumentException(file.toString(), e);
    }
  }

  public static MetaURLReference createURLReference(MetaResource resource)
  {
    return new MetaURLReference(resource.toURL(), resource.getClassLoader());
  }

  public URL getURL()
  {
    return m_url;
  }

  public ClassLoader getReferenceClassLoader()
  {
    return m_loader;
  }

  public InputStream openInputStream() throws IOException
  {
    if (m_url == null)
    {
      throw new FileNotFoundException("no URL");
    }
    return m_url.openStream();
  }

  @Override
  public boolean equals(Object o)
  {
    // A reference with a null URL equals nothing, not even itself, and its hash code is 0.
    return o instanceof MetaURLReference && m_url != null
        && m_url.toExternalForm().equals(((MetaURLReference) o).m_url != null ? ((MetaURLReference) o).m_url.toExternalForm() : null);
  }

  @Override
  public int hashCode()
  {
    return m_url != null ? m_url.toExternalForm().hashCode() : 0;
  }

  @Override
  public String toString()
  {
    return String.valueOf(m_url);
  }
}
