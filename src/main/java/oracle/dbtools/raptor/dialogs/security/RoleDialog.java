/*
 * Adapts the subject dialog to database roles. initialize builds a RoleObject and a RolePanel, and
 * getPanels and getTabNames set out four tabs. updateUI copies the role name, password and
 * copy-privileges choice from the panel into the RoleObject, then hands over to the parent's
 * updateUI. Two password fields that differ stop that hand-over.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RoleDialog extends SubjectDialog {
    private RoleObject role;
    private RolePanel rolePanel;

    @Override
    protected boolean subjectIsUser() {
        return false;
    }

    @Override
    protected String getTitle(Operation operation) {
        if (operation == Operation.EDIT) {
            return SecurityArb.getString(SecurityArb.EDIT_ROLE_TITLE);
        } else {
            return SecurityArb.getString(SecurityArb.CREATE_ROLE_TITLE);
        }
    }

    @Override
    protected void onApply() {
        super.onApply();
        // Once applied, the role name can no longer be edited.
        rolePanel.roleName.setEnabled(false);
    }

    @Override
    protected void initialize(Operation operation, String name) {
        // Any operation other than EDIT builds a role that is not in alter mode, so RoleObject
        // writes CREATE ROLE for it.
        role =
                new RoleObject(connection, name, operation == Operation.EDIT);
        role.setIsUser(subjectIsUser());
        // Only CREATE_LIKE gets the check box for copying object privileges.
        rolePanel = new RolePanel(operation == Operation.CREATE_LIKE);
        rolePanel.setPreferredSize(new Dimension(600, 400));
        rolePanel.roleName.setText(this.operation == Operation.EDIT ? role.getSubjectName() : null);
        rolePanel.roleName.setEnabled(!role.isAlter());
        rolePanel.rolePass1.setText(role.getPassword());
        rolePanel.rolePass2.setText(role.getPassword());
    }

    @Override
    protected SubjectObject getSubject() {
        return role;
    }
    
    @Override
    protected JPanel[] getPanels(){
        return new JPanel[]{rolePanel, grantedRolePanel, sysPrivPanel, sqlPanel};
    }

    @Override
    protected String[] getTabNames(){
        // Same order as getPanels: each title names the panel at the same position.
        return new String[]{SecurityArb.getString(SecurityArb.ROLE_TAB),
                            SecurityArb.getString(SecurityArb.ROLES_TAB),
                            SecurityArb.getString(SecurityArb.SYS_PRIV_TAB),
                            SecurityArb.getString(SecurityArb.SQL_LABEL)};
    }

    @Override
    protected boolean updateUI() {
        role.setSubjectName(rolePanel.roleName.getText());

        String pass1 = new String(rolePanel.rolePass1.getPassword());
        String pass2 = new String(rolePanel.rolePass2.getPassword());

        if (pass1.equals(pass2)) {
            // A matching pair of empty fields keeps whatever password the role already holds.
            if (!pass1.equals("")) {
                role.setPassword(pass1);
            }
            // The check box exists only on CREATE_LIKE panels, hence the null check.
            if (rolePanel.copyObjectPrivs != null) {
                role.setCopyObjectPrivs(rolePanel.copyObjectPrivs.isSelected());
            }
        } else {
            JOptionPane.showMessageDialog(rolePanel,
                                          SecurityArb.getString(SecurityArb.PASSWORDS_NOT_MATCH), SecurityArb.getString(SecurityArb.ERROR_TITLE),
                                          JOptionPane.ERROR_MESSAGE);

            // Returns without calling the parent. The name has already been copied into the role
            // above.
            return false;
        }

        return super.updateUI();
    }
}
