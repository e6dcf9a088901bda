// Stand-in for the IDE host API (not rebuilt here): the host's EnvironOptionsArb messages (bundle oracle/ide/resource/EnvironOptionsArb.properties).
package oracle.ide.resource;

public final class EnvironOptionsArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.EnvironOptionsArb");

  private EnvironOptionsArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.get(String.valueOf(key));
  }
}
