// Stand-in for the IDE host API (not rebuilt here): reads texts from a resource bundle.
package oracle.javatools.resource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BundleHelper
{
  private final String _bundleName;

  public BundleHelper(String bundleName)
  {
    _bundleName = bundleName;
  }

  /** The text of key; the key itself when the bundle has none. */
  public String getString(String key)
  {
    try
    {
      return ResourceBundle.getBundle(_bundleName).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
