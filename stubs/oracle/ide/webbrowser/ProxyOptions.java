// Stand-in for the IDE host API (not rebuilt here): the web proxy settings; none are set here, so connections go direct (or as the JVM's own proxy properties say).
package oracle.ide.webbrowser;

public final class ProxyOptions
{
  private static final ProxyOptions INSTANCE = new ProxyOptions();

  private ProxyOptions()
  {
  }

  public static ProxyOptions getProxyOptions()
  {
    return INSTANCE;
  }

  /** Puts the settings into the JVM's proxy properties; with none set, the JVM keeps its own. */
  public void applyToCurrentVM()
  {
  }
}
