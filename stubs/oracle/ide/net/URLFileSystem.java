// Stand-in for the IDE host API (not rebuilt here): file operations on URLs, done by the helper registered for the
// URL's protocol (the plain helper does file: URLs).
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class URLFileSystem
{
  private static final URLFileSystemHelper PLAIN = new URLFileSystemHelper();
  private static final Map<String, URLFileSystemHelper> s_helpers = new ConcurrentHashMap<String, URLFileSystemHelper>();

  private URLFileSystem()
  {
  }

  /** The launcher registers the helper of a protocol the manifest declares. */
  public static void registerHelper(String protocol, URLFileSystemHelper helper)
  {
    s_helpers.put(protocol, helper);
  }

  private static URLFileSystemHelper helper(URL url)
  {
    URLFileSystemHelper h = url != null ? s_helpers.get(url.getProtocol()) : null;
    return h != null ? h : PLAIN;
  }

  public static boolean exists(URL url)
  {
    return url != null && helper(url).exists(url);
  }

  public static boolean isDirectory(URL url)
  {
    return helper(url).isDirectory(url);
  }

  /** The URL names a folder (its path ends in a slash). */
  public static boolean isDirectoryPath(URL url)
  {
    return url != null && url.getPath().endsWith("/");
  }

  public static boolean isRegularFile(URL url)
  {
    return helper(url).isRegularFile(url);
  }

  public static boolean isHidden(URL url)
  {
    return helper(url).isHidden(url);
  }

  public static boolean canRead(URL url)
  {
    return helper(url).canRead(url);
  }

  public static boolean canWrite(URL url)
  {
    return helper(url).canWrite(url);
  }

  public static boolean isReadOnly(URL url)
  {
    return helper(url).isReadOnly(url);
  }

  public static long lastModified(URL url)
  {
    return helper(url).lastModified(url);
  }

  public static InputStream openInputStream(URL url) throws IOException
  {
    return helper(url).openInputStream(url);
  }

  public static OutputStream openOutputStream(URL url) throws IOException
  {
    return helper(url).openOutputStream(url);
  }

  public static Reader createReader(URL url, String encoding) throws IOException
  {
    return helper(url).createReader(url, encoding);
  }

  public static String getFileName(URL url)
  {
    return helper(url).getFileName(url);
  }

  /** The file name without its suffix. */
  public static String getName(URL url)
  {
    String name = getFileName(url);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** The suffix of the file name with its dot, or "". */
  public static String getSuffix(URL url)
  {
    String name = getFileName(url);
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot) : "";
  }

  /** The same URL with the suffix replaced (or added when oldSuffix is "" or absent). */
  public static URL convertSuffix(URL url, String oldSuffix, String newSuffix)
  {
    String path = url.getPath();
    if (oldSuffix != null && !oldSuffix.isEmpty() && path.endsWith(oldSuffix))
    {
      path = path.substring(0, path.length() - oldSuffix.length());
    }
    return URLFactory.replacePathPart(url, path + newSuffix);
  }

  /** The folder holding the URL (with a trailing slash), or null at the root. */
  public static URL getParent(URL url)
  {
    String path = url.getPath();
    if (path.endsWith("/"))
    {
      path = path.substring(0, path.length() - 1);
    }
    int slash = path.lastIndexOf('/');
    return slash < 0 ? null : URLFactory.replacePathPart(url, path.substring(0, slash + 1));
  }

  public static String getPath(URL url)
  {
    return url.getPath();
  }

  public static String getPlatformPathName(URL url)
  {
    return helper(url).getPlatformPathName(url);
  }

  public static String getSystemDisplayName(URL url)
  {
    return getPlatformPathName(url);
  }

  public static String toDisplayString(URL url)
  {
    return helper(url).toDisplayString(url);
  }

  public static String toRelativeSpec(URL url, URL context)
  {
    return toRelativeSpec(url, context, false);
  }

  public static String toRelativeSpec(URL url, URL context, boolean force)
  {
    return helper(url).toRelativeSpec(url, context, force);
  }

  /** The URL lies inside the base folder. */
  public static boolean isBaseURLFor(URL base, URL url)
  {
    return helper(url).toRelativeSpec(url, base, false) != null;
  }

  public static boolean isLocalFileSystemCaseSensitive()
  {
    return !new File("a").equals(new File("A"));
  }

  public static void copy(URL from, URL to) throws IOException
  {
    File src = URLFileSystemHelper.toFile(from);
    File dest = URLFileSystemHelper.toFile(to);
    if (src != null && dest != null)
    {
      dest.getAbsoluteFile().getParentFile().mkdirs();
      Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return;
    }
    try (InputStream in = openInputStream(from); OutputStream out = openOutputStream(to))
    {
      in.transferTo(out);
    }
  }

  public static boolean delete(URL url)
  {
    // Only file: URLs are deleted in this stub, and any other URL gives false without asking its
    // protocol's registered helper; the IDE's URLFileSystem passes delete to that helper.
    File f = URLFileSystemHelper.toFile(url);
    return f != null && f.delete();
  }

  public static void deleteEx(URL url) throws IOException
  {
    if (exists(url) && !delete(url))
    {
      throw new IOException("cannot delete " + getPlatformPathName(url));
    }
  }

  public static boolean mkdir(URL url)
  {
    // Like delete, mkdir and mkdirs here act only on file: URLs and give false for any other
    // protocol, where the IDE hands them to the protocol's helper.
    File f = URLFileSystemHelper.toFile(url);
    return f != null && (f.isDirectory() || f.mkdir());
  }

  public static boolean mkdirs(URL url)
  {
    File f = URLFileSystemHelper.toFile(url);
    return f != null && (f.isDirectory() || f.mkdirs());
  }

  /** A new empty file prefix…suffix in the folder. */
  public static URL createTempFile(String prefix, String suffix, URL dir) throws IOException
  {
    File d = URLFileSystemHelper.toFile(dir);
    if (d != null)
    {
      d.mkdirs();
    }
    return URLFactory.newFileURL(File.createTempFile(prefix, suffix, d));
  }

  /** The entries of the folder that the filter accepts (all with a null filter). */
  public static URL[] list(URL dir, URLFilter filter)
  {
    // Only folders on the local disk are listed in this stub, so a URL of another protocol gives
    // an empty array rather than its helper's listing as in the IDE.
    File d = URLFileSystemHelper.toFile(dir);
    List<URL> urls = new ArrayList<URL>();
    File[] files = d != null ? d.listFiles() : null;
    if (files != null)
    {
      for (File f : files)
      {
        URL u = f.isDirectory() ? URLFactory.newDirURL(f) : URLFactory.newFileURL(f);
        if (filter == null || filter.accept(u))
        {
          urls.add(u);
        }
      }
    }
    return urls.toArray(new URL[0]);
  }
}
