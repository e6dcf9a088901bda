/*
 * Gets an Authentication by POSTing a form-encoded password or refresh-token grant to the URI that
 * the client's connection type supplies. authenticate builds and signs the POST, asks the subclass
 * for the credential body through promptForAuthentication, and then sends it. reauthenticate sends
 * a refresh_token grant built from an earlier Authentication instead. Both paths end in doPost,
 * which hands the response to a new BasicAuthenticationHandler and turns transport failures into
 * AuthenticationFailedException. init must run first, because every request reads m_client.
 */
package oracle.dbtools.raptor.cloud.auth.basic;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.CConnectionInfo;
import oracle.dbtools.raptor.cloud.connection.Client;
import oracle.dbtools.util.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * AuthenticationEngine implementation using password and refresh token grants.
 */
abstract class BasicAuthenticationEngine implements AuthenticationEngine {

    private static final String GRANT_TYPE = "grant_type";
    private static final String USERNAME ="username";
    private static final String PASSWORD = "password";
    
    private static final String ENCODING_UTF8 = "UTF-8";
    
    /**
     * Set only by init and null until then, so createPost would throw a NullPointerException if
     * authenticate or reauthenticate ran before init.
     */
    private Client m_client;
    
    public BasicAuthenticationEngine() {}

    /**
     * Initialize the AuthenticationEngine with a connection client.
     * 
     * @param client
     *            The connection client
     */
    public final void init(Client client) {
        m_client = client;
    }

    
    /** {@inheritDoc} */
    public Authentication authenticate(CConnectionInfo connectionInfo) throws AuthenticationFailedException {
        // The POST is created and signed before the subclass is asked for credentials, so a
        // failure in URI lookup or signing ends the call without prompting.
        HttpPost post = createPost(connectionInfo);
        HttpEntity entity = promptForAuthentication(connectionInfo);
        post.setEntity(entity);
        return doPost(post);
    }

    /**
     * Create the HTTP POST request object for authentication. 
     * Based on the connection type.
     * @param connectionInfo
     * @return
     * @throws AuthenticationFailedException
     */
    private HttpPost createPost(CConnectionInfo connectionInfo) throws AuthenticationFailedException {
        URI uri = m_client.getConnectionType().getAuthenticationURI(connectionInfo);
        HttpPost post = new HttpPost(uri);
        // The request is signed before any body is attached, so the connection type's signRequest
        // sees only the method, URI and headers.
        signRequest(post);
        return post;
    }
    
    /** {@inheritDoc} */
    public Authentication reauthenticate(Authentication authentication, CConnectionInfo connectionInfo) throws AuthenticationFailedException {
        HttpPost post = createPost(connectionInfo);
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        // No prompt is needed here: the body carries only grant_type=refresh_token and the refresh
        // token held by the earlier Authentication, and it goes to the same URI with the same
        // signing.
        parameters.add(new BasicNameValuePair("grant_type", "refresh_token"));
        parameters.add(new BasicNameValuePair("refresh_token", authentication.getRefreshToken()));
        try {
            // Every JVM supports UTF-8, so the catch below is only there to keep the method's
            // single exception type.
            post.setEntity(new UrlEncodedFormEntity(parameters, ENCODING_UTF8));
        } catch (UnsupportedEncodingException cause) {
            throw new AuthenticationFailedException(cause);
        }
        return doPost(post);
    }

    /**
     * Prompt for authentication.
     * 
     * @return the entity representing the authentication parameters
     * @throws AuthenticationFailedException
     */
    protected abstract HttpEntity promptForAuthentication(CConnectionInfo connectionInfo) throws AuthenticationFailedException;
    /**
     * Sign the post request as required by the connection type.
     * 
     * @param request
     *            the HTTP request
     * @throws AuthenticationFailedException
     */
    private void signRequest(HttpRequest request) throws AuthenticationFailedException {
        m_client.getConnectionType().signRequest(request);
    }

    /**
     * Perform the authentication HTTP request.
     * 
     * @param post
     *            the HTTP POST request
     * @return an Authentication
     * @throws AuthenticationFailedException
     *             if the HTTP request failed
     */
    private Authentication doPost(HttpPost post) throws AuthenticationFailedException {
        // Only the request line and the URI are logged, never the body, so credentials and tokens
        // stay out of the fine-level log.
        StringBuilder message = new StringBuilder(post.getRequestLine().toString());
        message.append('\n').append(post.getURI().toString());
        log(message.toString());

        // A new handler is made for each request because the handler keeps a per-parse log buffer
        // in a field.
        BasicAuthenticationHandler handler = new BasicAuthenticationHandler();
        
        try {
            return m_client.executeRequest(post, handler);
        } catch (AuthenticationFailedException cause) {
            throw cause;
        } catch (ClientProtocolException cause) {
            throw new AuthenticationFailedException(cause);
        } catch (UnknownHostException cause) {
            // Instead of wrapping the cause, its message is formatted into the
            // MESSAGE_UNKNOWN_HOST resource text.
            throw new AuthenticationFailedException(CloudBrowserResources.format("MESSAGE_UNKNOWN_HOST", cause.getMessage()));
        } catch (IOException cause) {
            throw new AuthenticationFailedException(cause);
        }
    }

    private void log(String message) {
        // This logs under AuthenticationEngine, the same category the handler uses for its JSON
        // trace.
        Logger.fine(AuthenticationEngine.class, message);
    }

    /**
     * Builds a password-grant form body. For example, username "dev user" and password "p&w"
     * encode as grant_type=password&username=dev+user&password=p%26w.
     */
    protected final HttpEntity createEntity(String username, String password)
            throws AuthenticationFailedException {
        List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        parameters.add(new BasicNameValuePair(GRANT_TYPE, "password"));
        parameters.add(new BasicNameValuePair(USERNAME, username));
        parameters.add(new BasicNameValuePair(PASSWORD, password));
        try {
            return new UrlEncodedFormEntity(parameters, ENCODING_UTF8);
        } catch (UnsupportedEncodingException cause) {
            throw new AuthenticationFailedException(cause);
        }
    }
    
    protected final Client getClient() {
        return m_client;
    }
    
    /**
     * Authenticate when running headless, using the credentials stored in the connection info.
     * 
     * @param connectionInfo
     *            the connection info
     * @return the entity carrying the credentials
     * @throws AuthenticationFailedException
     *             if the username or password is missing
     */
    protected HttpEntity authenticateHeadless(CConnectionInfo connectionInfo) throws AuthenticationFailedException {        
        // Only a null username is rejected, so an empty one passes. The password is rejected when
        // it is null or has zero length.
        String connectionName = connectionInfo.getName();        
        String username = connectionInfo.getUsername();
        if (username == null) {
            throw new AuthenticationFailedException(CloudBrowserResources.format("ERROR_NO_USERNAME", connectionName));
        }
        char[] pwd = connectionInfo.getPassword();
        if (pwd == null || pwd.length == 0) {
            throw new AuthenticationFailedException(CloudBrowserResources.format("ERROR_NO_PWD", connectionName));
        }
        // The char array is turned into a String because the form entity takes String values.
        return createEntity(username, new String(pwd));        
    }
}
