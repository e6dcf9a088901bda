// Stand-in for the IDE host API (not rebuilt here): makes a dialog of one page: the content, the component to focus first, a title and a button mask.
package oracle.ide.dialogs;

import java.awt.Component;
import java.beans.VetoableChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;

public final class OnePageWizardDialogFactory
{
  /** OK and Cancel. */
  private static final int OK_CANCEL = JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL;

  private OnePageWizardDialogFactory()
  {
  }

  public static JEWTDialog createJEWTDialog(Component content, Component focus, String title)
  {
    return createJEWTDialog(content, focus, title, OK_CANCEL);
  }

  public static JEWTDialog createJEWTDialog(Component content, Component focus, String title, int buttonMask)
  {
    return createJEWTDialog(null, content, focus, title, buttonMask);
  }

  public static JEWTDialog createJEWTDialog(Component parent, Component content, Component focus, String title, int buttonMask)
  {
    Component owner = parent != null ? parent : oracle.ide.Ide.getMainWindow();
    JEWTDialog dlg = JEWTDialog.createDialog(owner, title, buttonMask);
    dlg.setContent(content);
    if (focus != null)
      dlg.setInitialFocus(focus);
    dlg.setDefaultButton(JEWTDialog.BUTTON_OK);
    return dlg;
  }

  /** Shows content (a Component) in a dialog with OK and Cancel; true when closed with OK. */
  public static boolean runDialog(Object content, Component focus, String title)
  {
    return runDialog(content, focus, title, OK_CANCEL, null);
  }

  public static boolean runDialog(Object content, Component focus, String title, int buttonMask, VetoableChangeListener veto)
  {
    return runDialog(null, content, focus, title, buttonMask, veto);
  }

  public static boolean runDialog(Component parent, Object content, Component focus, String title, int buttonMask, VetoableChangeListener veto)
  {
    JEWTDialog dlg = createJEWTDialog(parent, (Component) content, focus, title, buttonMask);
    if (veto != null)
      dlg.addVetoableChangeListener(veto);
    try
    {
      return WizardLauncher.runDialog(dlg);
    }
    finally
    {
      dlg.dispose();
    }
  }
}
