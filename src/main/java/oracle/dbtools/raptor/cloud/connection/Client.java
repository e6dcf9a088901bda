package oracle.dbtools.raptor.cloud.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * The HTTP client of a kind of cloud connection: it sends the authentication requests and owns
 * the authentication engine. Proxy settings come from the system properties.
 */
public abstract class Client {

    private final SessionType m_type;
    private CloseableHttpClient m_httpClient;
    private AuthenticationEngine m_engine;

    protected Client(SessionType type) {
        m_type = type;
    }

    public SessionType getConnectionType() {
        return m_type;
    }

    /**
     * The engine, created and bound to this client on first use.
     */
    public synchronized AuthenticationEngine getAuthenticationEngine() {
        if (m_engine == null) {
            m_engine = createAuthenticationEngine();
            m_engine.init(this);
        }
        return m_engine;
    }

    protected abstract AuthenticationEngine createAuthenticationEngine();

    /**
     * Applies the proxy settings to the system properties before the first client is built.
     */
    protected abstract void initProxy();

    protected abstract String getUserAgent();

    private synchronized CloseableHttpClient getHttpClient() {
        if (m_httpClient == null) {
            initProxy();
            m_httpClient = HttpClientBuilder.create().useSystemProperties().setUserAgent(getUserAgent()).build();
        }
        return m_httpClient;
    }

    public <T> T executeRequest(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        return getHttpClient().execute(request, handler);
    }

    /**
     * A reader of the response body in its declared charset (UTF-8 when none is declared).
     */
    public static Reader createReader(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return new StringReader("");
        }
        ContentType type = ContentType.get(entity);
        Charset charset = type != null && type.getCharset() != null ? type.getCharset() : StandardCharsets.UTF_8;
        try {
            return new BufferedReader(new InputStreamReader(entity.getContent(), charset));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Closes the connections of the client.
     */
    public synchronized void shutdownClient() {
        if (m_httpClient != null) {
            try {
                m_httpClient.close();
            } catch (IOException e) {
                oracle.dbtools.util.Logger.warn(Client.class, e);
            }
            m_httpClient = null;
        }
    }
}
