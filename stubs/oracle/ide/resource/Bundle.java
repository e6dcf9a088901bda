// Stand-in for the IDE host API (not rebuilt here): reads one of the host's message bundles (numbered keys).
package oracle.ide.resource;

import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class Bundle
{
  private final String _name;

  Bundle(String name)
  {
    _name = name;
  }

  String get(String key)
  {
    try
    {
      return ResourceBundle.getBundle(_name).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  String format(String key, Object... args)
  {
    return MessageFormat.format(get(key), args);
  }

  /** The image the key names (a class path resource), or null. */
  Icon icon(String key)
  {
    URL url = Bundle.class.getResource(get(key));
    return url != null ? new ImageIcon(url) : null;
  }
}
