/*
 * Sends HTTP requests for one opened REST connection, signing each with the current
 * authentication's bearer token and sending it through the manager's shared client. The query and
 * post helpers only build GET and POST requests against the service root, and executeRequest is
 * the one path that sends. Each response first passes through Unauthorized, which turns a 401 into
 * an exception so the request can be signed again after reauthentication, or after fresh
 * authentication if that fails, and sent a second time. A second 401 or an authentication failure
 * closes the connection in the manager; other I/O failures are only logged and wrapped. After
 * close, every request fails before anything is sent.
 */
package oracle.dbtools.http;

import java.io.IOException;
import java.net.URI;

import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.URIUtils;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;

/**
 * An authenticated REST session of a connection. Requests carry the session's bearer token; a
 * request the service refuses with 401 is sent once more after the token was renewed.
 */
public class Session {

    private final SessionManager m_manager;
    private final SessionInfo m_info;
    private Authentication m_auth;
    /**
     * Volatile so that isOpen and the check in executeRequest see a close made on another thread
     * without taking a lock.
     */
    private volatile boolean m_open;

    Session(SessionManager manager, SessionInfo info, Authentication auth) {
        m_manager = manager;
        m_info = info;
        m_auth = auth;
        m_open = true;
    }

    public boolean isOpen() {
        return m_open;
    }

    void close() {
        m_open = false;
        m_auth = null;
    }

    public SessionInfo getSessionInfo() {
        return m_info;
    }

    public URI getDefaultServiceURI() {
        return m_info.getServiceRoot();
    }

    /**
     * A GET of the URI, the response read by the handler.
     */
    public <V> V executeQuery(URI uri, HttpClientResponseHandler<V> handler) throws SessionException {
        return executeRequest(new HttpGet(uri), handler);
    }

    /**
     * A GET of a path under the service root (or of an absolute URI given as text).
     */
    public <V> V executeQuery(String path, HttpClientResponseHandler<V> handler) throws SessionException {
        return executeQuery(getURI(path), handler);
    }

    /**
     * A POST to a path under the service root.
     */
    public HttpPost createPost(String path) {
        return new HttpPost(getURI(path));
    }

    /**
     * The same request object is signed again and sent a second time on retry, and the caller's
     * handler only ever sees responses other than 401.
     */
    public <V> V executeRequest(ClassicHttpRequest request, HttpClientResponseHandler<V> handler) throws SessionException {
        if (!m_open) {
            throw new SessionException("connection closed");
        }
        Client client = m_manager.getClient();
        try {
            try {
                sign(request);
                Logger.info(Session.class, "HTTP Request: " + request.getMethod() + "; URI: " + request.getRequestUri());
                return client.executeRequest(request, new Unauthorized<V>(handler));
            } catch (UnauthorizedException e) {
                Authentication auth;
                try {
                    // Renewal from the current authentication is tried first; if that fails, a
                    // fresh authentication is made from the connection's stored info.
                    auth = client.reauthenticate(m_auth, m_info);
                } catch (AuthenticationFailedException afe) {
                    auth = client.authenticate(m_info);
                }
                // The session keeps the new authentication, so later requests are signed with it
                // as well.
                m_auth = auth;
                sign(request);
                return client.executeRequest(request, new Unauthorized<V>(handler));
            }
        } catch (AuthenticationFailedException | UnauthorizedException e) {
            // the credentials are no longer good: drop the session
            m_manager.closeConnection(m_info.getName());
            // Callers see only SessionException, with the cause attached.
            throw new SessionException(e);
        } catch (IOException e) {
            // Reached only for I/O failures other than a 401, because the earlier catch takes
            // UnauthorizedException, a subclass of IOException; the session stays open.
            Logger.warn(Session.class, e);
            throw new SessionException(e);
        }
    }

    private void sign(ClassicHttpRequest request) {
        // Removing first lets a request be signed twice: the retry replaces the rejected token
        // instead of adding a second Authorization header. With no authentication or no token, the
        // request goes out unsigned.
        request.removeHeaders(HttpHeaders.AUTHORIZATION);
        // Read once into a local so that a concurrent close, which nulls m_auth, cannot fall
        // between the null check and getToken.
        Authentication auth = m_auth;
        if (auth != null && auth.getToken() != null) {
            request.addHeader(HttpHeaders.AUTHORIZATION, "Bearer " + auth.getToken());
        }
    }

    private URI getURI(String path) {
        return URIUtils.newURI(m_info.getServiceRoot(), path);
    }

    /**
     * The service refused the token.
     */
    private static final class UnauthorizedException extends IOException {
        private static final long serialVersionUID = 1L;

        UnauthorizedException(String status) {
            super(status);
        }
    }

    /**
     * Turns a 401 into UnauthorizedException before the caller's handler sees the response.
     */
    private static final class Unauthorized<T> implements HttpClientResponseHandler<T> {
        private final HttpClientResponseHandler<T> m_handler;

        Unauthorized(HttpClientResponseHandler<T> handler) {
            m_handler = handler;
        }

        @Override
        public T handleResponse(ClassicHttpResponse response) throws org.apache.hc.core5.http.HttpException, IOException {
            Logger.info(Session.class, "HTTP Response code: " + response.getCode());
            // Only 401 is intercepted; every other status, 403 included, goes to the wrapped
            // handler.
            if (response.getCode() == HttpStatus.SC_UNAUTHORIZED) {
                // As an IOException it passes out of the client's execute and lands in
                // executeRequest's catch.
                throw new UnauthorizedException(response.getCode() + " " + response.getReasonPhrase());
            }
            return m_handler.handleResponse(response);
        }
    }
}
