// Stand-in for the IDE host API (not rebuilt here): colors and fonts of info tips.
package oracle.javatools.ui.infotip;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class InfoTipStyles
{
  public static final InfoTipStyles DEFAULT = new InfoTipStyles(12);
  public static final InfoTipStyles CODE = new InfoTipStyles(12);

  private final int _iconSize;

  private InfoTipStyles(int iconSize)
  {
    _iconSize = iconSize;
  }

  private static Font base()
  {
    Font f = UIManager.getFont("Label.font");
    return f != null ? f : new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  public Color getItemTextColor()
  {
    return Color.BLACK;
  }

  public Color getMoreTextColor()
  {
    return Color.GRAY;
  }

  public Color getHyperLinkTextColor(boolean active)
  {
    return active ? new Color(0x0B0080) : new Color(0x0645AD);
  }

  public Font getItemTitleFont()
  {
    return base().deriveFont(Font.BOLD);
  }

  public Font getDescriptionFont()
  {
    return base();
  }

  public Insets getItemTitleInsets()
  {
    return new Insets(2, 2, 4, 2);
  }

  public Color getBackground()
  {
    return new Color(0xFFFFE1);
  }

  /** The icon at the size tips show icons in. */
  public Icon scaleIcon(Icon icon)
  {
    if (icon instanceof ImageIcon && icon.getIconHeight() != _iconSize)
    {
      return new ImageIcon(((ImageIcon) icon).getImage().getScaledInstance(_iconSize, _iconSize, Image.SCALE_SMOOTH));
    }
    return icon;
  }
}
