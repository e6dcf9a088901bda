// Stand-in for the IDE host API (not rebuilt here): the database icons by number (all drawn as the blank placeholder here).
package oracle.ide.db;

import java.awt.Image;
import java.awt.image.BufferedImage;

public final class DBIcons
{
  private static final Image BLANK = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);

  private DBIcons()
  {
  }

  public static Image getImage(int id)
  {
    return BLANK;
  }
}
