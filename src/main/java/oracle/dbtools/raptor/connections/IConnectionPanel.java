package oracle.dbtools.raptor.connections;

import java.util.Properties;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Base Connections Tab in new Connection Dialog Box.
 * 
 */
public abstract class IConnectionPanel extends DefaultTraversablePanel {

    public interface StateProvider {

        void setStatus( String status );

        void setErrorState( String status );

        String getConnectionName();
    }

    /**
     * Do-nothing provider used until one is set, so status calls need no null check; its
     * connection name is empty.
     */
    private static final StateProvider NULL_PROVIDER = new StateProvider() {
        @Override
        public void setStatus( String status ) {}
        @Override
        public void setErrorState( String status ) {}
        @Override
        public String getConnectionName() {
            return ""; }};
    public static final String NAVIGATOR_CONNECTION_TYPE = "RaptorConnectionType";
    public static final String CONNECTION_NAME_KEY = "ConnName";
    public static final String PROPERTY_NO_PASSWORD_CONNECTION = "NoPasswordConnection";
    public static final String UNSHARED_WORKSHEET_ORIGINAL_CONNECTIONNAME = "UnsharedWorksheetOriginalConnectionName";

    private StateProvider mStateProvider = NULL_PROVIDER;

    private AuthenticationPanel authPanel;

    protected abstract void clear();

    protected abstract void updatePrompts( Properties p );

    protected abstract void setDefaultPrompts();

    protected abstract Properties getInput( Properties p );

    /** This method get the DB connection type of the connection tab.
     * @return the connection type.
     */
    public abstract String getConnectionType();

    /** Get the driver name for this connection. 
     * @return Driver name
     */
    public abstract String getDriver();

    /**
     * Clear the entries in the panel
     */
    public final void clearEntries() {
        // Authentication fields are cleared first, then the tab's own fields.
        getAuthenticationPanel().clear();
        clear();
    }

    /**
     * Update the connection tab with the connection details for an existing connection.
     * @param p Connection details
     */
    public final void updateProperties( Properties p ) {
        getAuthenticationPanel().setConnectionDetails( p );
        updatePrompts( p );
    }

    /**
     * Set the panel back to defaults. <i>NOTE: </i> <b>Make sure to set your panels defaults either
     * in your constructor or in this method.</b>
     */
    public final void resetToDefaults() {
        getAuthenticationPanel().initializeToDefaults();
        setDefaultPrompts();
    }

    /**
     * Returns a reference to a new Properties. Calls getConnectionProperties(Properties) with
     * parameter an empty properties object.
     * @return Properties containing fields from this panel
     */
    public final Properties getConnectionProperties() {
        return getConnectionProperties( new Properties() );
    }

    /**
     * Get connection properties in a passed properties object: adds the authentication details,
     * then calls getInput() with the passed in object.
     * @param p Properties object to populate
     * @return the result of getInput( p )
     */
    public final Properties getConnectionProperties( Properties p ) {

        // Authentication details overwrite keys of the same name already in p, and getInput runs
        // afterwards, so it can overwrite "user" or "password" in turn.
        p.putAll( getAuthenticationPanel().getConnectionDetails() );
        return getInput( p );
    }

    /**
     * Returns the drivers supported by this connection panel.
     * @return the drivers supported by this connection panel.
     */
    public String[] getSupportedDrivers() {
        // By default this is a one-element array holding getDriver().
        return new String[] { getDriver() };
    };

    public final AuthenticationPanel getAuthenticationPanel() {
        // Created on first use and kept for the life of this panel.
        if ( authPanel == null ) {
            authPanel = createAuthenticationPanel();
        }
        return authPanel;
    }

    /**
     * Override to use another authentication panel; it is called at most once per instance.
     */
    protected AuthenticationPanel createAuthenticationPanel() {
        return new DefaultAuthenticationPanel();
    }

    public String getUserName() {
        return getAuthenticationPanel().getUsername();
    }

    public String getPassword() {
        return getAuthenticationPanel().getPassword();
    }

    protected void updatePassword( String password ) {
        getAuthenticationPanel().updatePassword( password );
    }

    void setStatusDisplay( StateProvider statusprovider ) {
        // Passing null puts back the do-nothing provider.
        if ( statusprovider != null ) {
            mStateProvider = statusprovider;
        } else {
            mStateProvider = NULL_PROVIDER;
        }
    }

    public final String getConnectionName() {
        return mStateProvider.getConnectionName();
    }

    public final void setStatus( String message ) {
        mStateProvider.setStatus( message );
    }

    public final void setErrorStatus( String message ) {
        mStateProvider.setErrorState( message );
    }

    protected void testConnection( Properties p ) throws ConnectionException {
        DatabaseConnections.getInstance().testConnection( p );
    }

    /**
     * Method to be called to do additional UI setup after an instance of a connection tab panel is created.
     */
    public void initUI() {

    }
}
