package oracle.dbtools.util;

import java.io.File;

/**
 * Well-known folders: the user's settings folder and a temporary folder inside it, both created
 * on first use. DEV_MODE (system property raptor.devmode) makes definition files reload on each
 * use.
 */
public final class Resource
{
  public static final boolean DEV_MODE = Boolean.getBoolean("raptor.devmode");

  public static final File RAPTOR_USER = mkdirs(new File(System.getProperty("ide.user.dir",
      System.getProperty("user.home") + "/.dbtools-ide")));

  public static final File RAPTOR_USER_TEMP = mkdirs(new File(RAPTOR_USER, "tmp"));

  private Resource()
  {
  }

  private static File mkdirs(File dir)
  {
    if (!dir.isDirectory() && !dir.mkdirs())
    {
      Logger.warn(Resource.class, "Cannot create " + dir);
    }
    return dir;
  }
}
