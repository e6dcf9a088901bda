package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base of every bundle accessor (the *Arb, *Resources and Messages classes). It reads the
 * .properties bundle named by the subclass through the subclass's class loader. A key that the
 * bundle lacks gives the key itself as text (and is logged once), so a screen still shows
 * something readable. Icon and image keys hold a classpath resource path.
 */
public abstract class MessagesBase
{
  private static final Logger LOGGER = Logger.getLogger(MessagesBase.class.getName());

  private final String m_bundleName;
  private final ClassLoader m_loader;
  private volatile ResourceBundle m_bundle;
  private final ConcurrentHashMap<String, Icon> m_icons = new ConcurrentHashMap<String, Icon>();

  protected MessagesBase(String bundleName, ClassLoader loader)
  {
    m_bundleName = bundleName;
    m_loader = loader != null ? loader : MessagesBase.class.getClassLoader();
  }

  protected MessagesBase(String bundleName)
  {
    this(bundleName, null);
  }

  /**
   * @return the bundle, loaded on first use; an empty bundle when none is found
   */
  public ResourceBundle getResourceBundle()
  {
    ResourceBundle bundle = m_bundle;
    if (bundle == null)
    {
      try
      {
        bundle = ResourceBundle.getBundle(m_bundleName, Locale.getDefault(), m_loader);
      }
      catch (MissingResourceException e)
      {
        LOGGER.log(Level.WARNING, "Missing resource bundle " + m_bundleName);
        bundle = new java.util.ListResourceBundle()
        {
          protected Object[][] getContents()
          {
            return new Object[0][];
          }
        };
      }
      m_bundle = bundle;
    }
    return bundle;
  }

  /**
   * @return the text stored under the key, or the key itself when the bundle lacks it
   */
  protected String getStringImpl(String key)
  {
    if (key == null)
    {
      return null;
    }
    try
    {
      return getResourceBundle().getString(key);
    }
    catch (MissingResourceException e)
    {
      LOGGER.log(Level.FINE, "Missing key " + key + " in " + m_bundleName);
      return key;
    }
  }

  /**
   * Fills the arguments into the message stored under the key ({@link MessageFormat} syntax).
   */
  protected String formatImpl(String key, Object... arguments)
  {
    String pattern = getStringImpl(key);
    if (pattern == null || arguments == null || arguments.length == 0)
    {
      return pattern;
    }
    try
    {
      return MessageFormat.format(pattern, arguments);
    }
    catch (IllegalArgumentException e)
    {
      LOGGER.log(Level.FINE, "Bad pattern for key " + key + " in " + m_bundleName, e);
      return pattern;
    }
  }

  /**
   * @return the icon whose classpath resource path the key holds, or null when there is none
   */
  protected Icon getIconImpl(String key)
  {
    if (key == null)
    {
      return null;
    }
    Icon icon = m_icons.get(key);
    if (icon == null)
    {
      URL url = findResource(getStringImpl(key));
      if (url == null)
      {
        return null;
      }
      icon = new ImageIcon(url);
      m_icons.put(key, icon);
    }
    return icon;
  }

  /**
   * @return the image of the icon stored under the key, or null when there is none
   */
  protected Image getImageImpl(String key)
  {
    Icon icon = getIconImpl(key);
    return icon instanceof ImageIcon ? ((ImageIcon) icon).getImage() : null;
  }

  /**
   * @return the integer stored under the key, or null when the key is absent or not a number
   */
  protected Integer getIntegerImpl(String key)
  {
    String value = getStringImpl(key);
    if (value == null)
    {
      return null;
    }
    try
    {
      return Integer.valueOf(value.trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * Resolves a resource path: an absolute path ("/a/b.png") from the classpath root, a relative
   * one first beside the bundle and then from the root.
   */
  private URL findResource(String path)
  {
    if (path == null || path.isEmpty())
    {
      return null;
    }
    if (path.startsWith("/"))
    {
      return m_loader.getResource(path.substring(1));
    }
    int dot = m_bundleName.lastIndexOf('.');
    if (dot > 0)
    {
      URL url = m_loader.getResource(m_bundleName.substring(0, dot).replace('.', '/') + "/" + path);
      if (url != null)
      {
        return url;
      }
    }
    return m_loader.getResource(path);
  }
}
