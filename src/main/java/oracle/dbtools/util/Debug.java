package oracle.dbtools.util;

/**
 * The debug flag of the build: set once at start-up from the host's build information.
 */
public final class Debug
{
  public static boolean DEBUG = Boolean.getBoolean("raptor.debug");

  private Debug()
  {
  }

  public static void setDebug(boolean debug)
  {
    DEBUG = debug;
  }

  public static boolean isDebugBuild()
  {
    return DEBUG;
  }
}
