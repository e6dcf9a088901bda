// Stand-in for the IDE host API (not rebuilt here): the host's DirOptionsArb messages (bundle oracle/ide/resource/DirOptionsArb.properties).
package oracle.ide.resource;

public final class DirOptionsArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.DirOptionsArb");

  private DirOptionsArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.get(String.valueOf(key));
  }
}
