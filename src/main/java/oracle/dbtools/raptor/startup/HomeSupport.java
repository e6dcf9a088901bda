package oracle.dbtools.raptor.startup;

import java.io.File;

/**
 * The Oracle client the tools use: the settings file the launcher reads at start (with the
 * client's location under HOME_LOCATION or INSTANT_CLIENT_LOCATION), the system property that
 * says whether the client's OCI driver could be loaded, and the testers that check a client
 * folder.
 */
public final class HomeSupport
{
  /** The system property set to "true" when the OCI driver is available. */
  public static final String OCI_AVAILABLE = "oracle.dbtools.oci.available";

  /** The settings key of a full Oracle home's location. */
  public static final String HOME_LOCATION = "ORACLE_HOME";

  /** The settings key of an Instant Client's location. */
  public static final String INSTANT_CLIENT_LOCATION = "INSTANT_CLIENT";

  private static final String[] CLIENT_LIBRARIES = { "oci.dll", "libclntsh.so", "libclntsh.dylib" };

  private HomeSupport()
  {
  }

  /**
   * @return the name of the client settings file of a product version
   */
  public static String getConfigFileName(String version)
  {
    return "oracle-client-" + version + ".properties";
  }

  /**
   * @return true when the folder holds the client library
   */
  static boolean hasClientLibrary(File dir)
  {
    String[] names = dir.list();
    if (names == null)
    {
      return false;
    }
    for (String n : names)
    {
      for (String lib : CLIENT_LIBRARIES)
      {
        if (n.equals(lib) || n.startsWith(lib + "."))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static void report(File dir)
  {
    boolean ok = hasClientLibrary(dir);
    System.out.println((ok ? "Client library found in " : "No client library in ") + dir);
    System.exit(ok ? 0 : 1);
  }

  /**
   * Checks an Instant Client folder (the one argument).
   */
  public static final class InstantClientTester
  {
    private InstantClientTester()
    {
    }

    public static void main(String[] args)
    {
      report(new File(args[0]));
    }
  }

  /**
   * Checks a full Oracle home (the one argument).
   */
  public static final class FullHomeTester
  {
    private FullHomeTester()
    {
    }

    public static void main(String[] args)
    {
      report(new File(args[0], File.separatorChar == '\\' ? "bin" : "lib"));
    }
  }
}
