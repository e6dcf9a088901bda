// Stand-in for the IDE host API (not rebuilt here): names of the host's preference pages (bundle oracle/ide/resource/ExtensionBundle.properties).
package oracle.ide.resource;

public final class ExtensionBundle
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.ExtensionBundle");

  private ExtensionBundle()
  {
  }

  public static String get(String key)
  {
    return BUNDLE.get(key);
  }
}
