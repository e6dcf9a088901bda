// Stand-in for the IDE host API (not rebuilt here): asks the user to pick files from a checked list.
package oracle.ide.dialogs;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.controls.checkboxlist.CheckBoxList;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;

public final class SelectFilesPanel
{
  private SelectFilesPanel()
  {
  }

  /** Shows the message and the checked list; 0 when confirmed with OK, 1 otherwise. */
  public static int showDialog(String title, String message, String label, CheckBoxListModel model, boolean allChecked,
                               int defaultButton, String helpTopic)
  {
    if (allChecked)
    {
      for (int i = 0; i < model.getSize(); i++)
        model.setElementSelected(i, true);
    }
    JPanel p = new JPanel(new BorderLayout(6, 6));
    p.add(new JLabel(message), BorderLayout.NORTH);
    JPanel list = new JPanel(new BorderLayout());
    list.add(new JLabel(label), BorderLayout.NORTH);
    list.add(new JScrollPane(new CheckBoxList(model)), BorderLayout.CENTER);
    p.add(list, BorderLayout.CENTER);
    JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(p, null, title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
    try
    {
      return WizardLauncher.runDialog(dlg) ? 0 : 1;
    }
    finally
    {
      dlg.dispose();
    }
  }
}
