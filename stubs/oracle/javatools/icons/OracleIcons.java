// Stand-in for the IDE host API (not rebuilt here): the icons of the host; each name gives the blank
// placeholder image here.
package oracle.javatools.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class OracleIcons
{
  private static final Map<String, Icon> s_icons = new ConcurrentHashMap<String, Icon>();

  private OracleIcons()
  {
  }

  public static Icon getIcon(String name)
  {
    Icon icon = s_icons.get(name);
    if (icon == null)
    {
      URL url = OracleIcons.class.getResource("/oracle/dbtools/raptor/images/blank.png");
      icon = url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
      s_icons.put(name, icon);
    }
    return icon;
  }
}
