/*
 * Lets the user type a full connection URL into a scrolling text area and passes it through as
 * connection properties. The constructor builds the layout once. generateProperties writes the
 * text under customUrl along with the ADVANCED type name, and updatePrompts reads the same key
 * back, so the two round-trip one property.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.ide.util.ResourceUtils;

class AdvancedPanel extends JPanel implements OracleConnectionTypePanel {

    private JLabel jLabel1 = new JLabel();
    protected JTextArea tfdUrl = new JTextArea();

    public AdvancedPanel() {
        try {
            jbInit();
        } catch ( Exception e ) {
            // A layout failure is only logged, so construction still succeeds and leaves a partly
            // built panel.
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, e.getStackTrace()[0].toString(), e );
        }
    }

    public void generateProperties( Properties p ) {
        // Stored exactly as typed, without trimming, unlike the host and port values of the basic
        // panel.
        p.setProperty( "customUrl", tfdUrl.getText() );
        p.setProperty( "OracleConnectionType", OracleConnectionType.ADVANCED.name() );
    }

    private void jbInit() throws Exception {
        // Components are added before the constraints below because those constraints find the
        // container through getParent, which is null until add runs.
        add( jLabel1, null );
        JScrollPane jsp = new JScrollPane( tfdUrl );
        add( jsp, null );

        ResourceUtils.resLabel( jLabel1, tfdUrl, ConnectionDialogArb.getString( "CONNECTION_DIALOG_DETAILS_URL" ) );

        SpringLayout sl = new SpringLayout();
        setLayout( sl );
        // The label sits 5 pixels from the left and 10 from the top, and the scroll pane sits 10
        // pixels below the label.
        sl.putConstraint( SpringLayout.WEST, jLabel1, 5, SpringLayout.WEST, jLabel1.getParent() );
        sl.putConstraint( SpringLayout.NORTH, jLabel1, 10, SpringLayout.NORTH, jLabel1.getParent() );
        sl.putConstraint( SpringLayout.NORTH, jsp, 10, SpringLayout.SOUTH, jLabel1 );
        sl.putConstraint( SpringLayout.WEST, jsp, 5, SpringLayout.WEST, jsp.getParent() );
        // Tying the panel's east and south edges to the scroll pane makes the panel's preferred
        // size follow the text area, plus a 5-pixel right margin and a 10-pixel bottom margin.
        sl.putConstraint( SpringLayout.EAST, jsp.getParent(), 5, SpringLayout.EAST, jsp );
        sl.putConstraint( SpringLayout.SOUTH, jsp.getParent(), 10, SpringLayout.SOUTH, jsp );
    }

    public void clear() {
        tfdUrl.setText( "" );
    }

    /**
     * The default is an empty URL.
     */
    public void setDefaultPrompts() {
        clear();
    }

    public Component getPanel() {
        return this; }

    public OracleConnectionType getConnectionType() {
        return OracleConnectionType.ADVANCED;
    }

    public void setOwner(OracleConnectionPanel panel) {

    }

    public void updatePrompts( Properties p ) {
        String customUrl = p.getProperty( "customUrl" );
        tfdUrl.setText( customUrl );
    }
}
