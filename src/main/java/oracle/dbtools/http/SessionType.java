package oracle.dbtools.http;

import java.net.URI;

import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.util.URIUtils;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

/**
 * A kind of REST connection: its type name, the OAuth client that signs its token requests, and
 * where the tokens come from. Each kind is one shared instance, compared with ==.
 */
public abstract class SessionType {

    private static final String AUTH_PATH = "oauth2/token";

    public abstract String getType();

    /**
     * The client ID of the token requests, or null for a client that does not identify itself.
     */
    protected abstract String getClientID();

    protected abstract String getClientSecret();

    /**
     * The token endpoint: the server root followed by oauth2/token.
     */
    public URI getAuthenticationURI(SessionInfo info) {
        return URIUtils.newURI(info.getServerRoot(), getDefaultAuthenticationPath());
    }

    /**
     * The token endpoint of the connection an authentication engine works on.
     */
    public final URI getAuthenticationURI(CConnectionInfo info) {
        return getAuthenticationURI(new SessionInfo(info.getName(), info.getServerRoot(), info.getServiceRoot(), info.getUsername(), info.getPassword()));
    }

    protected final String getDefaultAuthenticationPath() {
        return AUTH_PATH;
    }

    /**
     * Adds the client's basic credentials to a token request; a client without an ID adds none.
     */
    public final void signRequest(HttpRequest request) throws AuthenticationFailedException {
        String id = getClientID();
        if (id == null) {
            return;
        }
        UsernamePasswordCredentials cred = new UsernamePasswordCredentials(id, getClientSecret());
        Header authHeader;
        try {
            authHeader = new BasicScheme().authenticate(cred, request, null);
        } catch (AuthenticationException afe) {
            throw new AuthenticationFailedException(afe);
        }
        request.addHeader(authHeader);
    }

    @Override
    public String toString() {
        return getType();
    }
}
