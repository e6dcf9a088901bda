// Stand-in for the IDE host API (not rebuilt here): something shown with labels and an icon.
package oracle.ide.model;

import javax.swing.Icon;

public interface Displayable
{
  String getShortLabel();

  String getLongLabel();

  String getToolTipText();

  Icon getIcon();
}
