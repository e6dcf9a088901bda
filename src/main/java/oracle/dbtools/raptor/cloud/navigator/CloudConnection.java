/*
 * Represents one cloud connection as a navigator node. Every name-based call derives the
 * connection name from the node's URL. Opening asks the shared CConnections registry for a
 * Session. A null result is treated as a cancellation, and the causes of a SessionException are
 * unwrapped. Closing goes to the same registry by name.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;

@SuppressWarnings("serial")
public class CloudConnection extends BaseConnectionNode<Session> {
	private URL m_url;

	/**
	 * Looks up an existing node for the URL. The cast fails if the node registered there is of
	 * another type.
	 */
	public static CloudConnection findConnectionNode(final URL url) {
		return (CloudConnection) findConnectionNodeImpl(url);
	}

	public static CloudConnection findOrCreateConnectionNode(final URL url) {
		return findOrCreateConnectionNodeImpl(url, CloudConnection.class);
	}

	/**
	 * Determines the connection name from the node URL
	 * 
	 * @return connection name
	 */
	@Override
	public String getConnectionName() {
		return DBURLFormatHelper.getConnectionName(getURL());
	}

	/**
	 * Gets the session object for the connection
	 * 
	 * @return session
	 * @throws IOException
	 */
	@Override
	protected Session openConnectionImpl() throws IOException {
		Session session = null;
		try {
			// The true flag is passed straight to the registry. A null session means the user
			// cancelled, and it leaves this method wrapped in ExceptionWrapper.
			session = CConnections.getInstance().getConnection(getConnectionName(), true);
			if (session == null) {
				throw new ExceptionWrapper(new ConnectionCanceledException());
			}
			return session;
		} catch (SessionException ex) {
			// An IOException cause is rethrown unchanged so callers see the real I/O failure. Any
			// other cause is wrapped, and so is the SessionException itself when it has no cause.
			Throwable cause = ex.getCause();
			if (cause != null) {
				if (cause instanceof IOException) {
					throw (IOException) cause;
				}
				throw new ExceptionWrapper(cause);
			}
			throw new ExceptionWrapper(ex);
		}
	}

	@Override
	protected boolean closeConnectionImpl() {
		return CConnections.getInstance().closeConnection(getConnectionName());
	}

	@Override
	public boolean mayHaveChildren() {
		return true;
	}

	@Override
	public String getShortLabel() {
		return getConnectionName();
	}

	@Override
	public Icon getIcon() {
		return super.getIcon();
	}

	@Override
	public String getQualifiedConnectionName() {
		return getConnectionName();
	}
}
