// Stand-in for the IDE host's message bundle (not rebuilt here): DBConnArb texts, read from DBConnArb.properties beside it.
package oracle.jdevimpl.db;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class DBConnArb
{
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.jdevimpl.db.DBConnArb", Locale.getDefault(), DBConnArb.class.getClassLoader(),
                                                                        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));

  private DBConnArb()
  {
  }

  public static String getString(int key)
  {
    return BUNDLE.getString(String.valueOf(key));
  }
}
