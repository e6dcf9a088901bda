// Stand-in for the IDE host API (not rebuilt here): the operating system the program runs on.
package oracle.javatools.util;

import java.util.Locale;

public final class PlatformUtils
{
  private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

  private PlatformUtils()
  {
  }

  public static boolean isWindows()
  {
    return OS.startsWith("windows");
  }

  public static boolean isWindows7()
  {
    return OS.equals("windows 7");
  }

  public static boolean isMac()
  {
    return OS.startsWith("mac");
  }

  public static boolean isLinux()
  {
    return OS.startsWith("linux");
  }
}
