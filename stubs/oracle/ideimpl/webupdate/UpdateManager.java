// Stand-in for the IDE host (not rebuilt here): the update check, reduced to the user agent it announces.
package oracle.ideimpl.webupdate;

public final class UpdateManager
{
  private static final UpdateManager INSTANCE = new UpdateManager();

  private UpdateManager()
  {
  }

  public static UpdateManager getInstance()
  {
    return INSTANCE;
  }

  /** Where updates would be looked for: the ide.update.url setting, else none. */
  public String getMasterServerURL()
  {
    return System.getProperty("ide.update.url");
  }

  /** The HTTP user agent; with systemInfo it names the Java version and the operating system. */
  public String getUserAgent(String serverURL, boolean systemInfo)
  {
    StringBuilder sb = new StringBuilder("DBToolsIDE");
    if (systemInfo)
    {
      sb.append(" (Java ").append(System.getProperty("java.version")).append("; ")
        .append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version")).append(')');
    }
    return sb.toString();
  }
}
