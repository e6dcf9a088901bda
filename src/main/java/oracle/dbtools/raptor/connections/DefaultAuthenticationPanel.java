/*
 * Default credentials sub-panel with user and password fields and a save-password check box. It
 * moves their values to and from connection properties under the keys user, password and
 * SavePassword. getConnectionDetails builds a fresh Properties on each call, setConnectionDetails
 * loads one, and createUI lays out the fields when getUI first asks for them.
 */
package oracle.dbtools.raptor.connections;

import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.util.ResourceUtils;

public class DefaultAuthenticationPanel extends AuthenticationPanel {

    protected JTextField tfdUser = new JTextField( 15 );
    protected JPasswordField tfdPassword = new JPasswordField( 15 );
    protected JCheckBox chkSavePassword = new JCheckBox();

    public DefaultAuthenticationPanel() {
    }

    @Override
    public void clear() {
        tfdPassword.setText( "" );
        tfdUser.setText( "" );
    }

    @Override
    public void setConnectionDetails( Properties p ) {

        tfdUser.setText( p.getProperty( "user" ) );
        tfdPassword.setText( p.getProperty( "password" ) );
        // A missing SavePassword value parses as false and clears the box.
        chkSavePassword.setSelected( Boolean.parseBoolean( p.getProperty( "SavePassword" ) ) );
    }

    @Override
    public Properties getConnectionDetails() {
        Properties p = new Properties();
        p.setProperty( "user", tfdUser.getText() );
        // The char array from the password field is turned into a String so it can be stored as a
        // property value.
        String password = new String( tfdPassword.getPassword() );
        p.setProperty( "password", password );
        // The check box state is written even when createUI left the box off the panel.
        p.setProperty( "SavePassword", Boolean.toString( chkSavePassword.isSelected() ) );

        return p;
    }

    @Override
    public void initializeToDefaults() {
        // Like clear, this leaves the save-password box as it was.
        tfdPassword.setText( "" );
        tfdUser.setText( "" );
    }

    @Override
    public String getUsername() {
        return tfdUser.getText();
    }

    @Override
    public String getPassword() {
        return new String( tfdPassword.getPassword() );
    }

    @Override
    protected void updatePassword( String password ) {
        tfdPassword.setText( password );
    }

    @Override
    protected JComponent createUI() {
        JPanel pUser = GBC.createPanel();

        JLabel l = new JLabel();
        ResourceUtils.resLabel( l, tfdUser, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_USER" ) );
        pUser.add( l, GBC.gbc( 0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP ) );
        pUser.add( tfdUser, GBC.gbc( 1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X ) );

        l = new JLabel();
        ResourceUtils.resLabel( l, tfdPassword, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_PASSWORD" ) );
        pUser.add( l, GBC.gbc( 0, 1, 1, 1, GBC.Inset.LINE_START_COMP ) );
        pUser.add( tfdPassword, GBC.gbc( 1, 1, 1, 1, GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X ) );

        ResourceUtils.resButton( chkSavePassword, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_SAVE_PASSWORD" ) );
        // The box is shown unless the sqldev.savepasswd system property is set to something that
        // does not parse as true. An unset property counts as true.
        String savePasswords = System.getProperty( "sqldev.savepasswd", "true" );
        if ( Boolean.parseBoolean( savePasswords ) ) {
            // Placed in column 2 of the password row, spanning two columns.
            pUser.add( chkSavePassword, GBC.gbc( 2, 1, 2, 1, GBC.Inset.LINE_CONTROL2CONTROL_COMP ) );
        }

        return pUser;
    }

}
