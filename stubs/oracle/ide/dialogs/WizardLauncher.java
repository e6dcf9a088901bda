// Stand-in for the IDE host API (not rebuilt here): runs a dialog or wizard modally.
package oracle.ide.dialogs;

import oracle.bali.ewt.dialog.JEWTDialog;

public final class WizardLauncher
{
  private WizardLauncher()
  {
  }

  /** Shows the dialog until it closes; true when it was closed with OK or Finish. */
  public static boolean runDialog(JEWTDialog dialog)
  {
    if (java.awt.GraphicsEnvironment.isHeadless())
      return false;
    return dialog.runDialog();
  }
}
