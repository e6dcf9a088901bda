// Stand-in for the IDE host API (not rebuilt here): the code editor options' texts, by number.
package oracle.ide.ceditor.options;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class OptionsArb
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.ide.ceditor.options.OptionsArb");

  private OptionsArb()
  {
  }

  public static String getString(int key)
  {
    try
    {
      return BUNDLE.getString(Integer.toString(key));
    }
    catch (MissingResourceException e)
    {
      return Integer.toString(key);
    }
  }

  public static String format(int key, Object... args)
  {
    return MessageFormat.format(getString(key), args);
  }
}
