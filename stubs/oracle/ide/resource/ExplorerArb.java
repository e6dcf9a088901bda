// Stand-in for the IDE host API (not rebuilt here): the navigator's icons (bundle oracle/ide/resource/ExplorerArb.properties).
package oracle.ide.resource;

import javax.swing.Icon;

public final class ExplorerArb
{
  private static final Bundle BUNDLE = new Bundle("oracle.ide.resource.ExplorerArb");

  private ExplorerArb()
  {
  }

  public static Icon getIcon(int key)
  {
    return BUNDLE.icon(String.valueOf(key));
  }
}
