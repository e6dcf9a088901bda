package oracle.dbtools.raptor.connections;

import java.util.Properties;

import javax.swing.JComponent;

/** The <i>null</i> authentication panel, for connections where neither a
 * user name nor a password is specified.
 * Use the shared {@link NullAuthenticationPanel#NULL_PANEL} instance.
 */
public final class NullAuthenticationPanel extends AuthenticationPanel {
    /** Unique instance of the null authentication panel. */
    public static final NullAuthenticationPanel NULL_PANEL = new NullAuthenticationPanel();
    
    /**
     * Private so that NULL_PANEL stays the only instance.
     */
    private NullAuthenticationPanel() {
        super();
    }
    
    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    protected void updatePassword(String password) {
        // Do nothing
    }

    @Override
    protected JComponent createUI() {
        // This panel has no UI, so callers get null instead of a component.
        return null;
    }

    @Override
    public void initializeToDefaults() {
        // Do nothing
    }

    @Override
    public Properties getConnectionDetails() {
        // A new empty set on every call, so a caller's changes never reach other callers.
        return new Properties();
    }

    @Override
    public void setConnectionDetails(Properties connDetails) {
        // Do nothing
    }

    @Override
    public void clear() {
        // Do nothing
    }
}
