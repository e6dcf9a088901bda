// Stand-in for the IDE host API (not rebuilt here): a gallery item that runs a wizard or dialog for a context.
package oracle.ide.wizard;

import javax.swing.Icon;

import oracle.ide.Context;

public abstract class Wizard
{
  /** Runs the wizard; true when it made something. */
  public abstract boolean invoke(Context context);

  public boolean isAvailable(Context context)
  {
    return true;
  }

  public String getShortLabel()
  {
    return getClass().getSimpleName();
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
}
