// Stand-in for the IDE host API (not rebuilt here): reads and writes whole files by URL.
package oracle.ide.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import oracle.ide.net.URLFileSystem;

public final class FileUtilities
{
  private FileUtilities()
  {
  }

  public static byte[] readFile(URL url) throws IOException
  {
    try (InputStream in = URLFileSystem.openInputStream(url))
    {
      return in.readAllBytes();
    }
  }

  public static void writeFile(URL url, byte[] data) throws IOException
  {
    try (OutputStream out = URLFileSystem.openOutputStream(url))
    {
      out.write(data);
    }
  }
}
