/*
 * Extends the generic authentication panel with Oracle-specific choices: an authentication mode
 * (default, OS or Kerberos), an administrative role and a separate proxy tab. setConnectionDetails
 * reads the mode flags and the role from a Properties object into the combo boxes and passes the
 * same properties to the proxy panel. getConnectionDetails writes them back on top of the
 * superclass's properties and then merges in the proxy panel's. createUI wraps the superclass form
 * in a tabbed pane and inserts the role selector into the superclass's grid on the user-name row.
 * Choosing OS authentication disables the user, password and save-password controls through an
 * item listener.
 */
package oracle.dbtools.raptor.connections;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.controls.NonNullableComboBoxModel;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.util.ResourceUtils;

class OracleAuthenticationPanel extends DefaultAuthenticationPanel{
    /**
     * Each constant's toString returns its localized label, so the combo box shows text while the
     * selected item stays the enum constant, which the other methods compare by identity.
     */
    private enum AuthType{
        DEFAULT(ConnectionDialogArb.getString("AUTHENTICATION_TYPE_DEFAULT")),
        OS(ConnectionDialogArb.getString("AUTHENTICATION_TYPE_OS")),
        KERBEROS(ConnectionDialogArb.getString("AUTHENTICATION_TYUPE_KERBEROS"));
        
        private final String label;
        AuthType(String label){
            this.label = label;
        }
        
        @Override
        public String toString(){
            return label;
        }
    }
    
    /**
     * The first entry is a localized placeholder meaning no role: getConnectionDetails stores it
     * as an empty "role" value, and setConnectionDetails maps an empty or missing role back to
     * index 0.
     */
    private static final String[] ROLES = {ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_ROLE_DEFAULT"), "SYSDBA", "SYSOPER",
                                           "SYSBACKUP", "SYSDG", "SYSKM", "SYSASM"
                                           };
    
    private JComboBox<AuthType> cmbAuth = new JComboBox<AuthType>(new NonNullableComboBoxModel<AuthType>(AuthType.values()));
    private JComboBox<String> cmbRole = new JComboBox<String>(new NonNullableComboBoxModel<String>(ROLES));
    /**
     * The proxy panel is created with this panel and is cleared, reset, loaded and read together
     * with it.
     */
    private ProxyConnectionPanel pnlProxy = ProxyConnectionPanel.createProxyPanel();
    
    OracleAuthenticationPanel(){
        super();
    }
    
    @Override
    public void clear(){
        super.clear();
        cmbAuth.setSelectedItem(AuthType.DEFAULT);
        pnlProxy.clear();
    }
    
    @Override
    public void setConnectionDetails(Properties props){
        super.setConnectionDetails(props);
        AuthType atype = AuthType.DEFAULT;
        // OS is tested first, so it wins if both flags are "true"; Boolean.parseBoolean returns
        // false for a missing property, so absent flags leave DEFAULT.
        if(Boolean.parseBoolean(props.getProperty(OracleConnectionPanel.OS_AUTHENTICATION))){
            atype = AuthType.OS;
        }else if(Boolean.parseBoolean(props.getProperty(OracleConnectionPanel.KERBEROS_AUTHENTICATION))){
            atype = AuthType.KERBEROS;
        }
        cmbAuth.setSelectedItem(atype);
        
        String role = props.getProperty("role");
        if(!ModelUtil.hasLength(role)){
            cmbRole.setSelectedIndex(0);
        }else{
            cmbRole.setSelectedItem(role);
        }
        
        pnlProxy.setConnectionDetails(props);
    }
        
    
    @Override
    public Properties getConnectionDetails(){
        Properties props = super.getConnectionDetails();
        
        AuthType type = (AuthType)cmbAuth.getSelectedItem();
        
        // Only DEFAULT writes "TRUE" here; OS and Kerberos both write "FALSE".
        if(type == AuthType.DEFAULT){
            props.setProperty("NoPasswordConnection", "TRUE");
        }else{
            props.setProperty("NoPasswordConnection", "FALSE");
        }
        // Both flags are written on every call, so a stale "true" from earlier properties is
        // overwritten; at most one of them is "true", and both are "false" for DEFAULT.
        props.setProperty(OracleConnectionPanel.OS_AUTHENTICATION, Boolean.toString(type == AuthType.OS));
        props.setProperty(OracleConnectionPanel.KERBEROS_AUTHENTICATION, Boolean.toString(type == AuthType.KERBEROS));
        
        String role = (String)cmbRole.getSelectedItem();
        // The placeholder is saved as an empty string rather than its localized text.
        props.setProperty("role", role.equals(ROLES[0])?"":role);
        
        // Merged last, so any key the proxy panel returns replaces the same key set above.
        props.putAll(pnlProxy.getConnectionDetails());
        return props;
    }
    
    @Override
    public void initializeToDefaults(){
        super.initializeToDefaults();
        cmbAuth.setSelectedItem(AuthType.DEFAULT);
        cmbRole.setSelectedIndex(0);
        pnlProxy.initializeToDefaults();
    }
    
    @Override
    public String getUsername(){
        return super.getUsername();
    }
    
    @Override
    public String getPassword(){
        return super.getPassword();
    }
    
    @Override
    protected JComponent createUI(){
        JTabbedPane mainPane = new JTabbedPane();
        mainPane.setUI(new CustomTabbedPaneUI());
        JPanel root = LayoutControl.GBC.createPanel();
        JLabel authLabel = new JLabel();
        ResourceUtils.resLabel(authLabel, cmbAuth, ConnectionDialogArb.getString("AUTHENTICATION_TYPE"));
        // Only SELECTED events are handled, since a change also fires DESELECTED for the old item;
        // only OS disables the credentials, while Kerberos and default keep them enabled.
        cmbAuth.addItemListener((ItemEvent event)->{
            if(event.getStateChange() == ItemEvent.SELECTED){
                Object item = event.getItem();
                enableCredentials(item != AuthType.OS);
            }
        });
        root.add(authLabel, LayoutControl.GBC.gbc(0, 0, 1, 1, Inset.FIRST_LINE_START_COMP));
        root.add(cmbAuth, LayoutControl.GBC.gbc(1, 0, 1, 1, Inset.FIRST_LINE_LABEL2CONTROL_COMP));
        root.add(Box.createGlue(), LayoutControl.GBC.gbc(4, 0, 1, 1, Inset.NONE, Fill.X, Spring.X));
        // The superclass form must be built here before tfdUser's constraints can be read; the
        // cast relies on that form using a GridBagLayout.
        JComponent authPanel = super.createUI();
        
        GridBagLayout layout = (GridBagLayout)authPanel.getLayout();
        // The role label and combo go on the user-name row, starting one column right of the user
        // field: a field at gridx 1, gridy 0 puts the label at column 2 and the combo at column 3.
        GridBagConstraints childGBS = layout.getConstraints(tfdUser);
        int row = childGBS.gridy;
        int col = childGBS.gridx + 1;
        
        JLabel roleLabel = new JLabel();
        ResourceUtils.resLabel(roleLabel, cmbRole, ConnectionDialogArb.getString("CONNECTION_DIALOG_DETAILS_ROLE"));
        authPanel.add(roleLabel, LayoutControl.GBC.gbc(col++, row, 1, 1, Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
        authPanel.add(cmbRole, LayoutControl.GBC.gbc(col, row, 1, 1, Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X, Spring.NONE));
        
        root.add(authPanel, LayoutControl.GBC.gbc(0, 1, 5, 1, Inset.LINE_START_COMP, Fill.XY, Spring.X));
        // Done after the listener is registered, so a selection change here goes through
        // enableCredentials.
        cmbAuth.setSelectedItem(AuthType.DEFAULT);
        
        mainPane.addTab(ConnectionDialogArb.getString("TAB_AUTHENTICATION"),
                                 LayoutControl.GBC.createTabPanel(root));
        
        mainPane.addTab(ConnectionDialogArb.getString("PROXY_TAB_NAME"), 
                                LayoutControl.GBC.createTabPanel(pnlProxy.getUI()));
        
        return mainPane;
    }
    
    /**
     * Only the enabled state changes; whatever the fields already hold is left in place.
     */
    private void enableCredentials(boolean enable){
        tfdUser.setEnabled(enable);
        tfdPassword.setEnabled(enable);
        chkSavePassword.setEnabled(enable);
    }
}
