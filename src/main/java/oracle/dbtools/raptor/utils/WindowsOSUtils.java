package oracle.dbtools.raptor.utils;

/**
 * The operating-system user, as OS authentication names it.
 */
public final class WindowsOSUtils
{
  private WindowsOSUtils()
  {
  }

  /**
   * @return "DOMAIN\\user" on Windows (when the domain is known), else the user name
   */
  public static String getUserWithDomain()
  {
    String user = System.getProperty("user.name");
    String domain = System.getenv("USERDOMAIN");
    return domain != null && System.getProperty("os.name", "").startsWith("Windows") ? domain + "\\" + user : user;
  }
}
