/*
 * Supplies the credential body without any prompt by using the username and password stored in the
 * connection info, through authenticateHeadless. Authentication fails when the username is null or
 * the password is missing or empty.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;

import org.apache.http.HttpEntity;

/**
 * Basic AuthenticationEngine implementation for running headless.
 */
public class HeadlessBasicAuthenticationEngine extends BasicAuthenticationEngine {
      
    public HeadlessBasicAuthenticationEngine() {}

    /** {@inheritDoc} */
    @Override
    protected HttpEntity promptForAuthentication(CConnectionInfo connectionInfo) throws AuthenticationFailedException {
        return authenticateHeadless(connectionInfo);
    }
}
