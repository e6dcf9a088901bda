package oracle.dbtools.raptor.cloud.connection;

import java.net.URI;

import javax.ide.net.URIFactory;

import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.cloud.connection.ui.BaseConnectionPanel;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.auth.BasicScheme;

/**
 * equals and hashCode are final and identity-based, so two type objects are equal only if they are
 * the same instance.
 */
public abstract class CConnectionType {
	private static final String AUTH_PATH = "/oauth2/token";
	
	public abstract String getType();

	/**
	 * Returns the client ID 
	 *
	 * @return the client ID
	 */
	protected abstract String getClientID();
	
	/**
	 * Returns the client secret 
	 *
	 * @return the client secret
	 */
	protected abstract String getClientSecret();
	
	/**
	 * Returns the remote endpoint for authentication. The default implementation
	 * is server root/'oauth2/token'
	 * 
	 * @return the authentication URI
	 */
	public URI getAuthenticationURI(CConnectionInfo connInfo) {
		// Built from the server root, not the service root used for data requests.
		return URIFactory.newURI(connInfo.getServerRoot(), getDefaultAuthenticationPath());		
	}
	
	protected final String getDefaultAuthenticationPath() {
		return AUTH_PATH;		
	}

	/**
	 * Signs the HTTP request
	 * @param request the http request
	 * @throws AuthenticationFailedException
	 */
	public final void signRequest(HttpRequest request) throws AuthenticationFailedException {
		UsernamePasswordCredentials cred = new UsernamePasswordCredentials(getClientID(), getClientSecret());
		BasicScheme scheme = new BasicScheme();
		Header authHeader;
		try {
			authHeader = scheme.authenticate(cred, request);
		} catch (AuthenticationException afe) {
			throw new AuthenticationFailedException(afe);
		}
		request.addHeader(authHeader);
	}
	
	public abstract Class<? extends BaseConnectionPanel> getConnectionEditorClass();
	
	@Override
	public final int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public final boolean equals(Object obj) {
		return obj == this;
	}
	
	@Override
	public String toString() {
		return getType();
	}
	
	/**
	 * Override this to return true when the connection type allows 
	 * password saving.
	 * @return true when password save is allowed
	 */
	public boolean canSavePasswords() {
		return false;
	}
}
