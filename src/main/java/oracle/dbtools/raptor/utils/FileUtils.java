package oracle.dbtools.raptor.utils;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds files: in folders, and in a package of the classpath (folders and jars alike).
 */
public final class FileUtils
{
  private static final Logger LOGGER = Logger.getLogger(FileUtils.class.getName());

  private FileUtils()
  {
  }

  /**
   * @return the files directly in the folders whose names end with the extension ("xml" or
   *         ".xml"), sorted by name
   */
  public static List<URL> getFilesInPath(URL[] folders, String ext)
  {
    List<URL> ret = new ArrayList<URL>();
    for (URL folder : folders)
    {
      File dir = toFile(folder);
      File[] files = dir != null ? dir.listFiles() : null;
      if (files == null)
      {
        continue;
      }
      List<File> sorted = new ArrayList<File>();
      Collections.addAll(sorted, files);
      Collections.sort(sorted);
      for (File f : sorted)
      {
        if (f.isFile() && f.getName().endsWith(ext))
        {
          try
          {
            ret.add(f.toURI().toURL());
          }
          catch (MalformedURLException e)
          {
            LOGGER.log(Level.FINE, f.toString(), e);
          }
        }
      }
    }
    return ret;
  }

  /**
   * @param pkg a package ("a.b.c") or resource folder ("a/b/c")
   * @return the resources directly in the package, in every folder and jar of the class loader,
   *         whose names end with the extension ("" for all)
   */
  public static List<URL> getFilesInPackage(String pkg, ClassLoader loader, String ext)
  {
    List<URL> ret = new ArrayList<URL>();
    String path = pkg.indexOf('/') >= 0 ? pkg : pkg.replace('.', '/');
    if (path.startsWith("/"))
    {
      path = path.substring(1);
    }
    if (!path.endsWith("/"))
    {
      path = path + "/";
    }
    ClassLoader cl = loader != null ? loader : FileUtils.class.getClassLoader();
    try
    {
      Enumeration<URL> roots = cl.getResources(path);
      while (roots.hasMoreElements())
      {
        URL root = roots.nextElement();
        if ("jar".equals(root.getProtocol()))
        {
          addJarEntries(root, path, ext, ret);
        }
        else
        {
          File dir = toFile(root);
          File[] files = dir != null ? dir.listFiles() : null;
          if (files != null)
          {
            List<File> sorted = new ArrayList<File>();
            Collections.addAll(sorted, files);
            Collections.sort(sorted);
            for (File f : sorted)
            {
              if (f.isFile() && f.getName().endsWith(ext))
              {
                ret.add(f.toURI().toURL());
              }
            }
          }
        }
      }
    }
    catch (IOException e)
    {
      LOGGER.log(Level.WARNING, pkg, e);
    }
    return ret;
  }

  private static void addJarEntries(URL root, String path, String ext, List<URL> ret) throws IOException
  {
    URLConnection c = root.openConnection();
    if (!(c instanceof JarURLConnection))
    {
      return;
    }
    JarURLConnection jc = (JarURLConnection) c;
    URL jarUrl = jc.getJarFileURL();
    try (JarFile jar = new JarFile(toFile(jarUrl)))
    {
      Enumeration<JarEntry> entries = jar.entries();
      List<String> names = new ArrayList<String>();
      while (entries.hasMoreElements())
      {
        JarEntry e = entries.nextElement();
        String name = e.getName();
        if (!e.isDirectory() && name.startsWith(path) && name.indexOf('/', path.length()) < 0 && name.endsWith(ext))
        {
          names.add(name);
        }
      }
      Collections.sort(names);
      for (String name : names)
      {
        ret.add(new URL("jar:" + jarUrl.toExternalForm() + "!/" + name));
      }
    }
  }

  /**
   * @return the URL a resource URL stands for: a "jar:" URL in its canonical form (the jar file's
   *         URL and the entry), any other URL as it is
   */
  public static URL resolveURL(URL url)
  {
    if (url == null || !"jar".equals(url.getProtocol()))
    {
      return url;
    }
    try
    {
      URLConnection c = url.openConnection();
      if (c instanceof JarURLConnection)
      {
        JarURLConnection jc = (JarURLConnection) c;
        String entry = jc.getEntryName();
        return new URL("jar:" + jc.getJarFileURL().toExternalForm() + "!/" + (entry != null ? entry : ""));
      }
    }
    catch (IOException e)
    {
      LOGGER.log(Level.FINE, url.toString(), e);
    }
    return url;
  }

  private static File toFile(URL url)
  {
    if (url == null || !"file".equals(url.getProtocol()))
    {
      return null;
    }
    try
    {
      return new File(url.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      return new File(url.getPath());
    }
  }
}
