// Stand-in for the IDE host API (not rebuilt here): the file operations of one URL protocol. This base does them
// for file: URLs on the local disk and, for other protocols, through the URL's own connection.
package oracle.ide.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

public class URLFileSystemHelper
{
  /** The local file of a file: URL, else null. */
  static File toFile(URL url)
  {
    if (url == null || !"file".equals(url.getProtocol()))
    {
      return null;
    }
    String path = url.getPath();
    if (path.indexOf(' ') < 0 && path.indexOf('%') >= 0)
    {
      try
      {
        return Paths.get(url.toURI()).toFile();
      }
      catch (URISyntaxException | IllegalArgumentException e)
      {
        // not an encoded URI: the path is taken as it is
      }
    }
    return new File(path);
  }

  public boolean exists(URL url)
  {
    File f = toFile(url);
    if (f != null)
    {
      return f.exists();
    }
    try (InputStream in = openInputStream(url))
    {
      return in != null;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  public boolean isDirectory(URL url)
  {
    File f = toFile(url);
    return f != null ? f.isDirectory() : url.getPath().endsWith("/");
  }

  public boolean isRegularFile(URL url)
  {
    File f = toFile(url);
    return f != null ? f.isFile() : exists(url) && !isDirectory(url);
  }

  public boolean isHidden(URL url)
  {
    File f = toFile(url);
    return f != null && f.isHidden();
  }

  public boolean canRead(URL url)
  {
    File f = toFile(url);
    return f != null ? f.canRead() : exists(url);
  }

  /** A file that does not exist yet can be written when its folder can. */
  public boolean canWrite(URL url)
  {
    File f = toFile(url);
    if (f == null)
    {
      return false;
    }
    if (f.exists())
    {
      return f.canWrite();
    }
    File parent = f.getAbsoluteFile().getParentFile();
    return parent != null && (!parent.exists() || parent.canWrite());
  }

  public boolean isReadOnly(URL url)
  {
    return exists(url) && !canWrite(url);
  }

  public long lastModified(URL url)
  {
    File f = toFile(url);
    return f != null ? f.lastModified() : 0L;
  }

  public InputStream openInputStream(URL url) throws IOException
  {
    File f = toFile(url);
    return f != null ? new FileInputStream(f) : url.openStream();
  }

  /** Creates the missing folders of a file: URL first. */
  public OutputStream openOutputStream(URL url) throws IOException
  {
    File f = toFile(url);
    if (f == null)
    {
      return url.openConnection().getOutputStream();
    }
    File parent = f.getAbsoluteFile().getParentFile();
    if (parent != null)
    {
      parent.mkdirs();
    }
    return new FileOutputStream(f);
  }

  public Reader createReader(URL url, String encoding) throws IOException
  {
    return new InputStreamReader(openInputStream(url), encoding);
  }

  public String getFileName(URL url)
  {
    String path = url.getPath();
    if (path.endsWith("/"))
    {
      path = path.substring(0, path.length() - 1);
    }
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The local path of a file: URL, else the URL as text; no URL has an empty path. */
  public String getPlatformPathName(URL url)
  {
    if (url == null)
    {
      return "";
    }
    File f = toFile(url);
    return f != null ? f.getPath() : url.toExternalForm();
  }

  public String toDisplayString(URL url)
  {
    return getPlatformPathName(url);
  }

  /** The URL relative to the context folder, or (unless forced) null when it is not inside it. */
  public String toRelativeSpec(URL url, URL context, boolean force)
  {
    String base = context.getPath().endsWith("/") ? context.getPath() : context.getPath() + "/";
    if (url.getProtocol().equals(context.getProtocol()) && url.getPath().startsWith(base))
    {
      return url.getPath().substring(base.length());
    }
    return force ? url.toExternalForm() : null;
  }

  public Icon getDefaultIcon(URL url)
  {
    return null;
  }

  public Icon getSystemIcon(URL url)
  {
    File f = toFile(url);
    return f != null && f.exists() ? FileSystemView.getFileSystemView().getSystemIcon(f) : getDefaultIcon(url);
  }
}
