package oracle.dbtools.http;

import java.io.IOException;

import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

/**
 * The HTTP client of the REST sessions of one kind. It sends the session requests and, through
 * its authentication engine, obtains the tokens that sign them.
 */
public abstract class Client extends oracle.dbtools.raptor.cloud.connection.Client {

    private CloseableHttpClient m_httpClient;

    protected Client(SessionType type) {
        super(type);
    }

    private synchronized CloseableHttpClient getHttpClient() {
        if (m_httpClient == null) {
            initProxy();
            m_httpClient = HttpClients.custom().useSystemProperties().setUserAgent(getUserAgent()).build();
        }
        return m_httpClient;
    }

    /**
     * Sends a request of a session.
     */
    public <T> T executeRequest(ClassicHttpRequest request, HttpClientResponseHandler<? extends T> handler) throws IOException {
        return getHttpClient().execute(request, handler);
    }

    /**
     * Authenticates with the credentials of the connection (the engine asks for missing ones).
     */
    Authentication authenticate(SessionInfo info) throws AuthenticationFailedException {
        return getAuthenticationEngine().authenticate(toConnectionInfo(info));
    }

    Authentication reauthenticate(Authentication authentication, SessionInfo info) throws AuthenticationFailedException {
        return getAuthenticationEngine().reauthenticate(authentication, toConnectionInfo(info));
    }

    private static CConnectionInfo toConnectionInfo(SessionInfo info) {
        return new CConnectionInfo(info.getName(), info.getServerRoot(), info.getServiceRoot(), info.getUsername(), info.getPassword());
    }

    @Override
    public synchronized void shutdownClient() {
        super.shutdownClient();
        if (m_httpClient != null) {
            m_httpClient.close(org.apache.hc.core5.io.CloseMode.GRACEFUL);
            m_httpClient = null;
        }
    }
}
