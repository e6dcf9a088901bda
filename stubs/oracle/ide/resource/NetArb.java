// Stand-in for the IDE host API (not rebuilt here): the host's NetArb messages (bundle oracle/ide/resource/NetArb.properties).
package oracle.ide.resource;

public final class NetArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.NetArb");

  private NetArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.get(String.valueOf(key));
  }
}
