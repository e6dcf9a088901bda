// Stand-in for the IDE host API (not rebuilt here): the host's IdeArb messages (bundle oracle/ide/resource/IdeArb.properties).
package oracle.ide.resource;

public final class IdeArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.IdeArb");

  private IdeArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.get(String.valueOf(key));
  }

  public static String format(int key, Object... args)
  {
    return BUNDLE.format(String.valueOf(key), args);
  }
}
