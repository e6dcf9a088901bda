package oracle.dbtools.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import oracle.dbtools.common.config.IEnvironmentConfig;

/**
 * Helpers for the IDE's line terminator, the user extensions folder and temporary files.
 */
public final class Util
{
  private Util()
  {
  }

  /**
   * @return the line terminator of the environment settings, else the platform's
   */
  public static String getIdeNewLineChar()
  {
    String term = null;
    IEnvironmentConfig env = IEnvironmentConfig.Storage.getInstance();
    if (env != null)
    {
      term = env.getString("ENV_LINE_TERMINATOR");
    }
    return term != null && term.length() > 0 ? term : System.lineSeparator();
  }

  /**
   * @return the folder for the user's own XML extensions (created on first use), or null
   */
  public static URL getUserExtensionsDirectory()
  {
    File dir = new File(Resource.RAPTOR_USER, "extensions");
    if (!dir.isDirectory() && !dir.mkdirs())
    {
      return null;
    }
    try
    {
      return dir.toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      return null;
    }
  }

  /**
   * @return the URL of a new, unused file name with the prefix and suffix in the folder (or the
   *         system temporary folder when it is null)
   */
  public static URL getTempFile(String prefix, String suffix, URL dir) throws IOException
  {
    File folder = null;
    if (dir != null)
    {
      try
      {
        folder = new File(dir.toURI());
      }
      catch (URISyntaxException | IllegalArgumentException e)
      {
        throw new IOException(e);
      }
    }
    String p = prefix == null || prefix.length() < 3 ? (prefix == null ? "" : prefix) + "tmp" : prefix;
    File f = File.createTempFile(p.replaceAll("[\\\\/:*?\"<>|]", "_"), suffix, folder);
    // Only the unique name is wanted: the caller creates the file's content.
    f.delete();
    f.deleteOnExit();
    return f.toURI().toURL();
  }
}
