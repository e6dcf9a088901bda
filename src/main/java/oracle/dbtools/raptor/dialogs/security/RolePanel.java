/*
 * Lays out the role form in a two-column GridBagLayout, with labels on the left and fields on the
 * right. It has rows for the role name, the new password and its confirmation, with a horizontal
 * line between the name and the passwords. When built for a copy-like create, it adds a second
 * line and a check box for copying object privileges. The fields are public, so RoleDialog reads
 * and writes them directly.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import oracle.ide.help.HelpSystem;

public class RolePanel extends JPanel {
    public JPasswordField rolePass2;
    public JPasswordField rolePass1;
    /**
     * Stays null unless the constructor gets copyLike true; callers test for null before using it.
     */
    public JCheckBox copyObjectPrivs;
    public JTextField roleName;
    
    private static final long serialVersionUID = 1L;

    public RolePanel(boolean copyLike) {
        super();
        // Ties this panel to the help topic id given here.
        HelpSystem.getHelpSystem().registerTopic(this, "f1_roledialogrole_html"); //$NON-NLS-1$
        
        setLayout(new GridBagLayout());
        {
            JLabel roleNameLabel = new JLabel();
            roleNameLabel.setName("roleNameLabel"); //$NON-NLS-1$
            roleNameLabel.setText(SecurityArb.getString(SecurityArb.ROLE_NAME_LABEL));
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.insets = new Insets(10, 10, 0, 0);
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            // Labels and fields are anchored NORTHWEST, so the form stays in the top-left corner
            // when the panel is larger than its contents.
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            // Adds 15 pixels to the label's minimum width beyond its text.
            gridBagConstraints.ipadx = 15;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridx = 0;
            add(roleNameLabel, gridBagConstraints);
            roleName = new JTextField();
            // The name field and both password fields all use SubjectDialog.NameDocument as their
            // text model, so the same input rules apply to all three.
            roleName.setDocument(new SubjectDialog.NameDocument());
            roleName.setName("roleName"); //$NON-NLS-1$
            roleName.getAccessibleContext().setAccessibleName(SecurityArb.getString(SecurityArb.ROLE_NAME_LABEL));
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.insets = new Insets(10, 0, 0, 10);
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.gridx = 1;
            add(roleName, gridBagConstraints1);
            JSeparator separator3 = new JSeparator();
            GridBagConstraints jSeparatorGbc6 = new GridBagConstraints();
            // The separator spans both columns and has horizontal weight 1, so extra width widens
            // the columns and the horizontally filled fields stretch with them.
            jSeparatorGbc6.weightx = 1.0;
            jSeparatorGbc6.weighty = 0.0;
            // The 10-pixel top and bottom insets make the vertical gap around the line.
            jSeparatorGbc6.insets = new Insets(10, 0, 10, 0);
            jSeparatorGbc6.anchor = GridBagConstraints.NORTHWEST;
            jSeparatorGbc6.fill = GridBagConstraints.HORIZONTAL;
            jSeparatorGbc6.gridwidth = 2;
            jSeparatorGbc6.gridy = 2;
            jSeparatorGbc6.gridx = 0;
            add(separator3, jSeparatorGbc6);
            JLabel newPasswordLabel = new JLabel();
            newPasswordLabel.setName("newPasswordLabel"); //$NON-NLS-1$
            GridBagConstraints jLabelGbc4 = new GridBagConstraints();
            jLabelGbc4.insets = new Insets(0, 10, 0, 0);            
            jLabelGbc4.fill = GridBagConstraints.HORIZONTAL;
            jLabelGbc4.anchor = GridBagConstraints.NORTHWEST;
            jLabelGbc4.ipadx = 15;
            jLabelGbc4.gridy = 3;
            jLabelGbc4.gridx = 0;
            add(newPasswordLabel, jLabelGbc4);
            newPasswordLabel.setText(SecurityArb.getString(SecurityArb.NEW_PASSWORD_LABEL));
            rolePass1 = new JPasswordField();
            rolePass1.setDocument(new SubjectDialog.NameDocument());
            rolePass1.setName("rolePass1"); //$NON-NLS-1$
            rolePass1.getAccessibleContext().setAccessibleName(SecurityArb.getString(SecurityArb.NEW_PASSWORD_LABEL));
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            // A 2-pixel bottom inset keeps the two password fields slightly apart.
            gridBagConstraints2.insets = new Insets(0, 0, 2, 10);
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints2.gridy = 3;
            gridBagConstraints2.gridx = 1;
            add(rolePass1, gridBagConstraints2);
            JLabel confirmPasswordLabel = new JLabel();
            confirmPasswordLabel.setName("confirmPasswordLabel"); //$NON-NLS-1$
            confirmPasswordLabel
        .setText(SecurityArb.getString(SecurityArb.CONFIRM_PASSWORD_LABEL));
            GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
            // Inset and fill share one line here; the constraints match those of the new password
            // label.
            gridBagConstraints3.insets = new Insets(0, 10, 0, 0);            gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints3.ipadx = 15;
            gridBagConstraints3.gridy = 4;
            gridBagConstraints3.gridx = 0;
            add(confirmPasswordLabel, gridBagConstraints3);
            rolePass2 = new JPasswordField();
            rolePass2.setDocument(new SubjectDialog.NameDocument());
            rolePass2.setName("rolePass2"); //$NON-NLS-1$
            rolePass2.getAccessibleContext().setAccessibleName(SecurityArb.getString(SecurityArb.CONFIRM_PASSWORD_LABEL));
            GridBagConstraints jPasswordFieldGbc5 = new GridBagConstraints();
            jPasswordFieldGbc5.insets = new Insets(0, 0, 2, 10);
            // Without the check box, the confirmation field is the last row, so it takes the
            // vertical weight and pushes spare height below the form. With copyLike, the check box
            // takes that weight instead.
            if (!copyLike){
                jPasswordFieldGbc5.weighty = 1.0;
                jPasswordFieldGbc5.weightx = 0;
            }
            jPasswordFieldGbc5.fill = GridBagConstraints.HORIZONTAL;
            jPasswordFieldGbc5.anchor = GridBagConstraints.NORTHWEST;
            jPasswordFieldGbc5.gridy = 4;
            jPasswordFieldGbc5.gridx = 1;
            add(rolePass2, jPasswordFieldGbc5);
            if (copyLike) {
                JSeparator separator4 = new JSeparator();
                GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
                gridBagConstraints4.weightx = 1.0;
                gridBagConstraints4.weighty = 0.0;
                gridBagConstraints4.insets = new Insets(10, 0, 10, 0);
                gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
                gridBagConstraints4.gridwidth = 2;
                gridBagConstraints4.gridy = 5;
                gridBagConstraints4.gridx = 0;
                add(separator4, gridBagConstraints4);
                copyObjectPrivs = new JCheckBox();
                copyObjectPrivs.setName("copyObjectPrivs"); //$NON-NLS-1$
                copyObjectPrivs.setText(SecurityArb.getString(SecurityArb.COPY_OBJECT_PRIVS_LABEL));
                GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
                // Leaves 105 pixels free to the right of the check box within its two-column cell.
                gridBagConstraints9.insets = new Insets(0, 10, 0, 105);
                gridBagConstraints9.weightx = 0;
                // As the last row, it holds the vertical weight and keeps everything above it at
                // the top.
                gridBagConstraints9.weighty = 1.0;
                gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
                gridBagConstraints9.gridwidth = 2;
                gridBagConstraints9.gridy = 6;
                gridBagConstraints9.gridx = 0;
                add(copyObjectPrivs, gridBagConstraints9);
            }
        }
    }

}
