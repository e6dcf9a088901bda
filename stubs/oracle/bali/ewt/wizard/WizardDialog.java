// Stand-in for the maker's EWT widget library (not rebuilt here): a modal dialog that shows a wizard until it finishes or is cancelled.
package oracle.bali.ewt.wizard;

import java.awt.Dialog;
import java.awt.Frame;

import oracle.bali.ewt.dialog.JEWTDialog;

public class WizardDialog extends JEWTDialog
{
  public WizardDialog()
  {
    this(null, (Frame) null, true);
  }

  public WizardDialog(BaseWizard wizard)
  {
    this(wizard, (Frame) null, true);
  }

  public WizardDialog(BaseWizard wizard, Frame owner)
  {
    this(wizard, owner, true);
  }

  public WizardDialog(BaseWizard wizard, Dialog owner)
  {
    this(wizard, owner, true);
  }

  public WizardDialog(BaseWizard wizard, Frame owner, boolean modal)
  {
    super(owner, null, 0);
    setModal(modal);
    setWizard(wizard);
  }

  public WizardDialog(BaseWizard wizard, Dialog owner, boolean modal)
  {
    super(owner, null, 0);
    setModal(modal);
    setWizard(wizard);
  }

  private void setWizard(BaseWizard wizard)
  {
    setContent(wizard);
    setResizable(true);
    if (wizard != null)
    {
      wizard.setDialog(this);
    }
  }

  void wizardEnded(boolean finished)
  {
    closeDialog(!finished);
  }
}
