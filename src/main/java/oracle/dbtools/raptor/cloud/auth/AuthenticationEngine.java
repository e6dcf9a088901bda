package oracle.dbtools.raptor.cloud.auth;

import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.cloud.connection.Client;

/**
 * Obtains and renews the authentication of a cloud connection.
 */
public interface AuthenticationEngine {

    /**
     * Binds the engine to the client that sends its requests.
     */
    void init(Client client);

    /**
     * Authenticates with the credentials of the connection, asking the user for missing ones.
     */
    Authentication authenticate(CConnectionInfo connectionInfo) throws AuthenticationFailedException;

    /**
     * Renews an authentication with its refresh token.
     */
    Authentication reauthenticate(Authentication authentication, CConnectionInfo connectionInfo) throws AuthenticationFailedException;
}
