package oracle.dbtools.raptor.images;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons that definition files name: a classpath path ("/a/b/x.png", also with the "res:" prefix
 * of the manifest) or a key of {@link RaptorImagesArb}.
 */
public final class RaptorImage
{
  private RaptorImage()
  {
  }

  /**
   * @return the icon, or null when there is none
   */
  public static Icon getIcon(String name)
  {
    return getIcon(name, RaptorImage.class.getClassLoader());
  }

  public static Icon getIcon(String name, ClassLoader loader)
  {
    if (name == null || name.length() == 0)
    {
      return null;
    }
    String path = name.startsWith("res:") ? name.substring(4) : name;
    if (path.indexOf('/') < 0 && path.indexOf('.') < 0)
    {
      return RaptorImagesArb.getIcon(path);
    }
    ClassLoader cl = loader != null ? loader : RaptorImage.class.getClassLoader();
    URL url = cl.getResource(path.startsWith("/") ? path.substring(1) : path);
    return url != null ? new ImageIcon(url) : null;
  }
}
