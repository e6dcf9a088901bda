// Stand-in for the IDE host API (not rebuilt here): a Displayable whose subclasses give the labels and icon.
package oracle.ide.model;

import javax.swing.Icon;

public class DefaultDisplayable implements Displayable
{
  public String getShortLabel()
  {
    return null;
  }

  public String getLongLabel()
  {
    return getShortLabel();
  }

  public String getToolTipText()
  {
    return getLongLabel();
  }

  public Icon getIcon()
  {
    return null;
  }

  @Override
  public String toString()
  {
    return getShortLabel();
  }
}
