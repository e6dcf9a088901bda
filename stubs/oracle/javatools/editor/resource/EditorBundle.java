// Stand-in for the IDE host API (not rebuilt here): the texts of the editor.
package oracle.javatools.editor.resource;

import oracle.javatools.resource.BundleHelper;

public final class EditorBundle
{
  static final BundleHelper HELPER = new BundleHelper("oracle.javatools.editor.resource.EditorBundle");

  private EditorBundle()
  {
  }

  public static String get(String key)
  {
    return HELPER.getString(key);
  }

  public static BundleHelper getBundleHelper()
  {
    return HELPER;
  }
}
