/*
 * Sub-panel contract for credentials: read the user name and password, and let subclasses replace
 * the password.
 */
package oracle.dbtools.raptor.connections;

public abstract class AuthenticationPanel extends ConnectionSubPanel {
    public abstract String getUsername();
    public abstract String getPassword();

    protected abstract void updatePassword( String password );
}
