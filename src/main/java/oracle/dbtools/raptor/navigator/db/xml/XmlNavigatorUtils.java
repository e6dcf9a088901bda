package oracle.dbtools.raptor.navigator.db.xml;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.javatools.icons.OracleIcons;

/**
 * Resolves the icons that navigator descriptors name, by bundle key or by resource path.
 */
public final class XmlNavigatorUtils
{
  private XmlNavigatorUtils()
  {
  }

  /**
   * @return the icon at the path the provider's resource holds for the key, or null
   */
  public static Icon getIcon(String key, ResourceProvider provider)
  {
    if (key == null || provider == null)
    {
      return null;
    }
    return getIcon(provider.getResource(key), provider.getDescriptorClassLoader());
  }

  /**
   * @return the icon at a class-path resource path, else the IDE icon of that name, or null
   */
  public static Icon getIcon(String path)
  {
    return getIcon(path, XmlNavigatorUtils.class.getClassLoader());
  }

  private static Icon getIcon(String path, ClassLoader loader)
  {
    if (path == null || path.length() == 0)
    {
      return null;
    }
    String res = path.startsWith("/") ? path.substring(1) : path;
    URL url = loader != null ? loader.getResource(res) : null;
    if (url == null)
    {
      url = XmlNavigatorUtils.class.getClassLoader().getResource(res);
    }
    return url != null ? new ImageIcon(url) : OracleIcons.getIcon(path);
  }
}
