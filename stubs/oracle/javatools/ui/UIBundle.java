// Stand-in for the IDE host API (not rebuilt here): the texts of the UI controls.
package oracle.javatools.ui;

import oracle.javatools.resource.BundleHelper;

public final class UIBundle
{
  private static final BundleHelper HELPER = new BundleHelper("oracle.javatools.ui.UIBundle");

  private UIBundle()
  {
  }

  public static String get(String key)
  {
    return HELPER.getString(key);
  }
}
