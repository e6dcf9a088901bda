package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.http.SessionType;

/**
 * A kind of connection whose users authenticate with their own credentials only: its token
 * requests carry no registered OAuth client.
 */
public abstract class AbstractClientConnection extends SessionType {

    @Override
    protected String getClientID() {
        return null;
    }

    @Override
    protected String getClientSecret() {
        return null;
    }
}
