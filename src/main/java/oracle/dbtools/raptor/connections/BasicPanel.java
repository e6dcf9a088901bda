/*
 * Collects a host, a port and either a SID or a service name, and turns them into a thin-driver
 * JDBC URL, storing the separate fields as connection properties as well. Two radio buttons in one
 * group choose between SID and service, and a change listener on both button models keeps only the
 * chosen text field editable. Construction lays out the grid, wires the listener and fills in
 * defaults. updatePrompts loads saved properties and picks the radio button from whether a SID is
 * present, and generateProperties writes the values back.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.ide.util.ResourceUtils;

/**
 * Class to hold basic oracle connection details (Detail tab).
 */
class BasicPanel extends JPanel implements OracleConnectionTypePanel {

    /**
     * Prefix shared by both URL forms built in generateProperties.
     */
    private static final String JDBC_TYPE = "jdbc:oracle:thin:@";

    private JLabel hostLbl = new JLabel();
    protected JTextField tfdHost = new JTextField( 15 );

    private JLabel portLbl = new JLabel();
    protected JTextField tfdPort = new JTextField( 15 );

    protected JTextField tfdSid = new JTextField( 15 );
    protected JTextField tfdService = new JTextField( 15 );

    protected JRadioButton btnSid = new JRadioButton();
    protected JRadioButton btnService = new JRadioButton();
    protected ButtonGroup group = new ButtonGroup();

    public BasicPanel() {
        super();
        try {
            jbInit();
        } catch (Exception e) {
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
        }
    }

    public void clear() {
        tfdHost.setText( "" );
        tfdPort.setText( "" );
        tfdSid.setText( "" );
        tfdService.setText( "" );
        // Clearing switches to service mode, while setDefaultPrompts switches back to SID mode.
        btnService.setSelected( true );
    }

    public void generateProperties( Properties p ) {

        // Host and port are trimmed before use, so stray spaces never reach the URL or the stored
        // properties.
        String hostname = tfdHost.getText().trim();
        String port = tfdPort.getText().trim();
        p.setProperty( "hostname", hostname );
        p.setProperty( "port", port );

        StringBuilder url = new StringBuilder( JDBC_TYPE );
        boolean btnSidSelected = btnSid.isSelected();
        // Only the selected mode's key is written, and the other of sid or serviceName is left as
        // it already was in p. Example: host db1, port 1521 and SID orcl give
        // jdbc:oracle:thin:@db1:1521:orcl.
        if ( btnSidSelected ) {
            String sid = tfdSid.getText().trim();
            p.setProperty( "sid", sid );
            url.append( hostname ).append( ':' ).append( port ).append( ':' ).append( sid );
        } else if ( btnService.isSelected() ) {
            String serviceName = tfdService.getText().trim();
            p.setProperty( "serviceName", serviceName );
            url.append( "//" ).append( hostname ).append( ':' ).append( port ).append( '/' ).append( serviceName );
        }
        p.setProperty( "customUrl", url.toString() );
        p.setProperty( "OracleConnectionType", OracleConnectionType.BASIC.name() );
    }

    private void jbInit() throws Exception {

        setLayout( new GridBagLayout() );

        ResourceUtils.resLabel( hostLbl, tfdHost, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_HOST" ) );
        ResourceUtils.resLabel( portLbl, tfdPort, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_PORT" ) );

        ResourceUtils.resButton( btnSid, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_SID" ) );
        ResourceUtils.resButton( btnService, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_SERVICE" ) );
        group.add( btnSid );
        // Selecting SID before the group's second button is added makes SID the group's first
        // selection.
        btnSid.setSelected( true ); // default
        group.add( btnService );

        Insets insets = new Insets( 2, 2, 0, 0 );

        add( hostLbl, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        add( tfdHost, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        add( portLbl, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        add( tfdPort, new GridBagConstraints( 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        add( btnSid, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        add( tfdSid, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );
        add( btnService, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0 ) );
        // Only this last row has vertical weight, so extra height collects below it and the rows
        // stay packed at the top.
        add( tfdService, new GridBagConstraints( 1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, insets, 0, 0 ) );

        ChangeListener radioButtonChangeListener = new ChangeListener() {
            public void stateChanged( ChangeEvent e ) {
                toggleTextInputs();
            }
        };
        // Listening on both models fires on every selection change of either button, so the pair
        // of text fields is toggled again whichever button the user clicks.
        btnSid.getModel().addChangeListener( radioButtonChangeListener );
        btnService.getModel().addChangeListener( radioButtonChangeListener );

        // Called directly because the SID selection above happened before the listener existed.
        toggleTextInputs();
        // Fills in the defaults last, once the components and the listener are in place.
        setDefaultPrompts();
    }

    /**
     * Makes the inactive field non-editable with a light grey background and the active one
     * editable with a white background. When neither button is selected, nothing changes.
     */
    private void toggleTextInputs() {
        if ( btnSid.isSelected() ) {
            tfdService.setEditable( false );
            tfdService.setBackground( Color.LIGHT_GRAY );
            tfdSid.setEditable( true );
            tfdSid.setBackground( Color.WHITE );
        } else if ( btnService.isSelected() ) {
            tfdService.setEditable( true );
            tfdService.setBackground( Color.WHITE );
            tfdSid.setEditable( false );
            tfdSid.setBackground( Color.LIGHT_GRAY );
        }
    }

    public void setDefaultPrompts() {
        // The defaults are localhost, port 1521 and SID mode with SID xe. The service field keeps
        // whatever text it already had.
        tfdHost.setText( "localhost" );
        tfdPort.setText( "1521" );
        btnSid.setSelected( true );
        tfdSid.setText( "xe" );
    }

    public Component getPanel() {
        return this;
    }

    public OracleConnectionType getConnectionType() {
        return OracleConnectionType.BASIC;
    }

    public void setOwner(OracleConnectionPanel panel) {

    }

    public void updatePrompts( Properties p ) {
        String host = p.getProperty( "hostname" );
        tfdHost.setText( host );
        String port = p.getProperty( "port" );
        // A missing port falls back to 1521, while missing host, sid or serviceName values are
        // passed straight to setText.
        tfdPort.setText( port == null ? "1521" : port );
        String sid = p.getProperty( "sid" );
        tfdSid.setText( sid );
        String serviceName = p.getProperty( "serviceName" );
        tfdService.setText( serviceName );

        // When ModelUtil.hasLength accepts the saved SID, SID mode is selected. Any other value,
        // including a missing one, selects service mode, even if serviceName is absent too.
        if ( ModelUtil.hasLength( sid ) ) {
            btnSid.setSelected( true );
            btnService.setSelected( false );
        } else {
            btnService.setSelected( true );
            btnSid.setSelected( false );
        }
    }
}
