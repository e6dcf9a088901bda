package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.ReentrantLock;

import javax.ide.net.URIFactory;

import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.utils.StreamCopy;
import oracle.dbtools.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

/**
 * Represents an authenticated connection to a cloud server.
 */
public class CConnection {
	/**
	 * Any existing header of this name is removed before a new one is added, so a request signed
	 * again after reauthentication carries only the newest token.
	 */
	private static final String AUTH_HEADER = "Authorization";
	private static final String PATH_SEPARATOR = "/";
	
	private CConnectionInfo m_info;
	private URI m_root;
	private Authentication m_auth;
	private Client m_client;
	
	/**
	 * Starts CLOSED, and every public execute method throws until open() has been called.
	 */
	private transient State m_state = State.CLOSED;
	private transient ReentrantLock m_lock;
	private URI m_baseURI;
	
	CConnection(CConnectionInfo info, Client client, Authentication auth) {
		m_info = info;
		m_root = m_info.getServerRoot();
		m_auth = auth;
		m_client = client;
		m_lock = new ReentrantLock();
		m_baseURI = m_info.getServiceRoot();
	}
	
	public URI getRoot() {
		return m_root;
	}
	
	public URI getDefaultServiceURI() {
		return m_baseURI;
	}
	
	public boolean isOpen() {
		return m_state == State.OPEN;
	}

	/**
	 * Opening an already open connection does nothing; only the state changes.
	 */
	void open() throws CConnectionException {
		if (m_state == State.OPEN)
			return;
		m_lock.lock();
		try {
			m_state = State.OPEN;
		} finally {
			m_lock.unlock();
		}
	}

	/**
	 * Closing drops the authentication along with the state; closing a closed connection does
	 * nothing.
	 */
	void close() {
		if (!isOpen())
			return;
		m_lock.lock();
		try {
			m_auth = null;
			m_state = State.CLOSED;
		} finally {
			m_lock.unlock();
		}
	}
	
	/**
	 * Replaces any Authorization header with a bearer token, so signing the same request twice
	 * never leaves two headers.
	 */
	private static void signRequest(HttpRequest request, Authentication authentication) {	
		request.removeHeaders(AUTH_HEADER);
		String token = authentication.getToken();
		request.addHeader(new BasicHeader(AUTH_HEADER, "Bearer " + token));
	}
	
	/**
	 * Executes a query, builds the data item and returns it. 
	 * @param relativePath the relative path of the query.
	 * @param handler the response handler.
	 * @return the data item
	 * @throws CConnectionException 
	 */
	public <V> V executeQuery(String relativePath, ResponseHandler<V> handler) throws CConnectionException {
		if (!isOpen())
			throw new CConnectionException("connection closed");

		return executeQueryImpl(relativePath, handler);
	}
	
	/**
	 * Executes a query, builds the data item and returns it. 
	 * @param uri the absolute URI
	 * @param handler the response handler.
	 * @return the data item
	 * @throws CConnectionException 
	 */
	public <V> V executeQuery(URI uri, ResponseHandler<V> handler) throws CConnectionException {
		if (!isOpen())
			throw new CConnectionException("connection closed");

		return executeImpl(handler, new HttpGet(uri));
	}

	/**
	 * Relative paths resolve against the service root, not the server root.
	 */
	private <V> V executeQueryImpl(String relativePath, ResponseHandler<V> handler) throws CConnectionException {
		return executeImpl(handler, new HttpGet(getURI(relativePath)));
	}

	/**
	 * Sends the signed request. On a 401 it authenticates again and resends the same request once.
	 * Other authentication failures propagate unchanged. Transport and protocol errors are logged
	 * and wrapped in CConnectionException.
	 */
	private <V> V executeImpl(ResponseHandler<V> handler, HttpUriRequest request) throws CConnectionException {
		signRequest(request, m_auth);
		try {
			try {
				Logger.info(CConnection.class, "HTTP Request: " + request.getMethod() + "; URI: " + request.getURI());
				return m_client.executeRequest(request, new ResponseHandlerWrapper<V>(handler));
			} catch (AuthenticationFailedException afe) {
				// Only 401 gets a retry; any other status carried by the failure is rethrown as
				// is.
				switch (afe.getStatusLine().getStatusCode()) {
				case HttpStatus.SC_UNAUTHORIZED:
					AuthenticationEngine authEngine = m_client.getAuthenticationEngine();
					try {
						Authentication auth = null;
						try {
							// Reauthentication with the current authentication comes first. If
							// that fails, a full authenticate from the connection info is tried.
							auth = authEngine.reauthenticate(m_auth, m_info);
						} catch (AuthenticationFailedException afe2) {
							auth = authEngine.authenticate(m_info);
						}
						if (auth != null) {
							m_auth = auth;
							// The request is signed again before resending because it still holds
							// the rejected token.
							signRequest(request, m_auth);
							return m_client.executeRequest(request, new ResponseHandlerWrapper<V>(handler));
						}
					} catch (AuthenticationFailedException afe2) {
						// Purge the credentials
						CConnections.getInstance(m_client.getConnectionType()).closeConnection(m_info.getName());
						// I/O and protocol causes are unwrapped so the outer catches wrap them
						// like any other transport error. By this point the connection has already
						// been closed through CConnections.
						if (afe2.getCause() instanceof IOException)
							throw (IOException) afe2.getCause();
						else if (afe2.getCause() instanceof ClientProtocolException)
							throw (ClientProtocolException) afe2.getCause();
						else
							throw afe2;
					}
					// Reached only when authentication returned null; the caller gets null instead
					// of a handler result.
					return null;
				default:
					throw afe;
				}
			} 
		} catch (ClientProtocolException cpe) {
			Logger.warn(CConnection.class, cpe);
			throw new CConnectionException(cpe);
		} catch (IOException ioe) {
			Logger.warn(CConnection.class, ioe);
			throw new CConnectionException(ioe);
		}
	}

	/**
	 * Executes a request and calls back the handler to return a value
	 * @param <V> the return value
	 * @param request the HTTP request
	 * @param handler the response handler
	 * @return the return value
	 * @throws CConnectionException
	 */
	public <V> V executeRequest(HttpUriRequest request, ResponseHandler<V> handler) throws CConnectionException {
		if (!isOpen())
			throw new CConnectionException("connection closed");
		
		return executeImpl(handler, request);		
	}
	
	
	/**
	 * Creates a HTTP Post request for a relative path
	 * @param relativePath the path relative to the service root
	 * @return new HTTP POST request
	 */
	public HttpPost createPost(String relativePath) {
		return createPost(getURI(relativePath));
	}

	/**
	 * Creates a HTTP Post request 
	 * @param uri the absolute URI
	 * @return new HTTP POST request
	 */
	public HttpPost createPost(URI uri) {
		return new HttpPost(uri);
	}

	/**
	 * Creates a HTTP Put request 
	 * @param uri the absolute URI
	 * @return new HTTP PUT request
	 */
	public HttpPut createPut(URI uri) {
		return new HttpPut(uri);
	}

	/**
	 * Creates a HTTP Put request for a relative path
	 * @param relativePath the relative path
	 * @return new HTTP PUT request
	 */
	public HttpPut createPut(String relativePath) {
		return createPut(getURI(relativePath));
	}

	/**
	 * Creates a HTTP Delete request 
	 * @param uri the absolute URI
	 * @return new HTTP Delete request
	 */
	public HttpDelete createDelete(URI uri) {
		return new HttpDelete(uri);
	}

	/**
	 * Creates a HTTP Delete request for a relative path
	 * @param relativePath the relative path
	 * @return new HTTP DELETE request
	 */
	public HttpDelete createDelete(String relativePath) {
		return createDelete(getURI(relativePath));
	}

	/**
	 * One leading slash is stripped, so "/jobs" and "jobs" build the same URI under the service
	 * root; "//jobs" keeps one slash.
	 */
	private URI getURI(String relativePath) {
		String path = relativePath.startsWith(PATH_SEPARATOR) ? relativePath.substring(1) : relativePath;				
		return URIFactory.newURI(m_baseURI, path);
	}
	
	/**
	 * Turns a 401 into AuthenticationFailedException before the caller's handler sees it, which is
	 * what starts the retry in executeImpl. All other statuses go to the wrapped handler.
	 */
	private static class ResponseHandlerWrapper<T> implements ResponseHandler<T> {
		private final ResponseHandler<T> m_handler;
		
		ResponseHandlerWrapper(ResponseHandler<T> handler) {
			m_handler = handler;
		}

		@Override
		public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			StatusLine statusline = response.getStatusLine();
			int statusCode = statusline.getStatusCode();
			Logger.info(CConnection.class, "HTTP Response code: " + statusCode);
			switch (statusCode) {
			case HttpStatus.SC_UNAUTHORIZED: {
				Header contentTypeHeader = response.getFirstHeader("Content-Type");
				if (contentTypeHeader != null) {
					
				}
				String body = StreamCopy.string(Client.createReader(response));
				System.out.println(body);
				throw new AuthenticationFailedException(statusline);
			}
			default:
				break;
			}			
			return m_handler.handleResponse(response);
		}
		
	}

	private static final class ExpiredTokenException extends AuthenticationFailedException {
		ExpiredTokenException() {
			super("Expired authentication token");
		}

	}
	
	private enum State {
		OPEN,
		CLOSED
	}
	
}
