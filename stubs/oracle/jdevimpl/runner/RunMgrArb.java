// Stand-in for the IDE host's message bundle (not rebuilt here): RunMgrArb texts, read from RunMgrArb.properties beside it.
package oracle.jdevimpl.runner;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class RunMgrArb
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.jdevimpl.runner.RunMgrArb", Locale.getDefault(), RunMgrArb.class.getClassLoader(),
                                                                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  private RunMgrArb()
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
