/*
 * Asks for a procedure name, a local or stored mode and whether to use named arguments. The two
 * choices start out from values kept in NonUserConfigOptions. askForName runs the panel as a
 * one-page wizard dialog and keeps it open while the name is blank. When runDialog returns true,
 * it copies the choices onto the extractor and saves the two flags for next time.
 */
package oracle.dbtools.raptor.refactor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.config.NonUserConfigOptions;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;

public class NameProcedurePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JRadioButton jLocal = new JRadioButton(Messages.getString("NameProcedurePanel.1")); //$NON-NLS-1$
	private JRadioButton jStored = new JRadioButton(Messages.getString("NameProcedurePanel.2")); //$NON-NLS-1$
	private JTextField procName = new JTextField(30);
	private JLabel lblName = new JLabel(Messages.getString("NameProcedurePanel.3")); //$NON-NLS-1$
	private JCheckBox jNamed = new JCheckBox(Messages.getString("NameProcedurePanel.4")); //$NON-NLS-1$

	public NameProcedurePanel(boolean showModeChoice) {
		// The same stored string drives both radio buttons, so exactly one starts selected. Any
		// value other than "true", including a missing one, selects stored.
		String isLocal = NonUserConfigOptions.get("NameProcedurePanel.isLocal");
		String namedArguments = NonUserConfigOptions.get("NameProcedurePanel.namedArguments");
		jLocal.setSelected("true".equals(isLocal));
		jStored.setSelected(!"true".equals(isLocal));
		jNamed.setSelected("true".equals(namedArguments));
		ButtonGroup grp = new ButtonGroup();
		grp.add(jStored);
		grp.add(jLocal);
		this.setLayout(new GridBagLayout());
		// The row counter shifts later rows up when the mode choice is hidden. With showModeChoice
		// false, jNamed sits at row 0 and the label and field at row 1; with it true, they sit at
		// rows 2 and 3.
		int row = 0;
		// Hidden radio buttons still hold the stored value, and askForName reads jLocal either
		// way, so the saved mode carries through unchanged.
		if (showModeChoice) {
			this.add(jLocal, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			this.add(jStored, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		this.add(jNamed, new GridBagConstraints(0, row++, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(lblName, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(procName, new GridBagConstraints(1, row++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        HelpSystem.getHelpSystem().registerTopic(this, "f1_nameprocedure_html");
	}

	static public boolean askForName(ProcedureExtractor extractor, boolean showModeChoice) {
		final NameProcedurePanel dialog = new NameProcedurePanel(showModeChoice);

        if (OnePageWizardDialogFactory.runDialog(dialog, null, Messages.getString("NameProcedurePanel.11"), 
                7, new VetoableChangeListener() {
                    public void vetoableChange(PropertyChangeEvent propertychangeevent) throws PropertyVetoException {
                        // Only the "closed" event is checked, and a name of only spaces counts as
                        // empty. Throwing the veto keeps the dialog open, with focus back on the
                        // field and its tooltip naming the problem.
                        if ("closed".equals(propertychangeevent.getPropertyName())) {
                            String str = dialog.procName.getText();
                            if (str.trim().length() == 0) {
                                // tell the user in the tooltip what is wrong
                                dialog.procName.setToolTipText(Messages.getString("NameProcedurePanel.EmptyName"));
                                dialog.procName.requestFocusInWindow();
                                throw new PropertyVetoException(Messages.getString("NameProcedurePanel.EmptyName"), propertychangeevent);
                            }
                        }
                    } }))

        {
			extractor.isLocal = dialog.jLocal.isSelected();
			// The name is passed on as typed, without trimming.
			extractor.name = dialog.procName.getText();
			extractor.namedArguments = dialog.jNamed.isSelected();
			
			// The flags are saved as "true" or "false", which the constructor's "true".equals test
			// reads back.
			NonUserConfigOptions.put("NameProcedurePanel.isLocal", ""+extractor.isLocal);
			NonUserConfigOptions.put("NameProcedurePanel.namedArguments", ""+extractor.namedArguments);
			return true;
		}
		// When the dialog is not accepted, the extractor and the saved options are left untouched.
		return false;
	}

}
