// Stand-in for the IDE host's message bundle (not rebuilt here): DbgArb texts, read from DbgArb.properties beside it.
package oracle.jdevimpl.runner.debug;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class DbgArb
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.jdevimpl.runner.debug.DbgArb", Locale.getDefault(), DbgArb.class.getClassLoader(),
                                                                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  private DbgArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.getString(String.valueOf(key));
  }

  public static String format(int key, Object... args)
  {
    return MessageFormat.format(getString(key), args);
  }
}
