// Stand-in for the IDE host API (not rebuilt here): how an editor appears in menus (label, icon, tooltip).
package oracle.ide.util;

import javax.swing.Icon;

public class MenuSpec
{
  private final String _label;
  private final Icon _icon;
  private final String _toolTip;

  public MenuSpec(String label, Icon icon)
  {
    this(label, icon, null);
  }

  public MenuSpec(String label, Icon icon, String toolTip)
  {
    _label = label;
    _icon = icon;
    _toolTip = toolTip;
  }

  public String getLabel()
  {
    return _label;
  }

  public Icon getIcon()
  {
    return _icon;
  }

  public String getToolTip()
  {
    return _toolTip;
  }
}
