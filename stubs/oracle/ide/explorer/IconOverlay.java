// Stand-in for the IDE host API (not rebuilt here): a small icon drawn over an element's icon, with an optional tooltip.
package oracle.ide.explorer;

import javax.swing.Icon;

public class IconOverlay
{
  private final Icon _icon;
  private final String _toolTip;
  private final Object _data;

  public IconOverlay(Icon icon, String toolTip, Object data)
  {
    _icon = icon;
    _toolTip = toolTip;
    _data = data;
  }

  public Icon getIcon()
  {
    return _icon;
  }

  public String getToolTip()
  {
    return _toolTip;
  }

  public Object getData()
  {
    return _data;
  }
}
