package oracle.dbtools.raptor.utils;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.db.ConnectionResolverImplementation;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.connections.OracleConnectionProcessor;
import oracle.dbtools.raptor.connections.OracleConnectionType;
import oracle.dbtools.raptor.controls.ConnectionSelectorUI;
import oracle.dbtools.raptor.startup.HomeSupport;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Resource;
import oracle.dbtools.util.Util;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.DatabaseFactory;
import oracle.javatools.db.event.DBObjectProviderListener;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.ConnectionsEvent;
import oracle.jdeveloper.db.ConnectionsListener;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.jdeveloper.db.DisconnectListener;
import oracle.jdeveloper.db.StoreListener;

/**
 * This class <b>should not</b> be instantiated directly.  It is intended 
 * to be reusable across the whole session.
 * 
 * Use {@link #getInstance()} to access the object.
 * 
 * @see #getInstance()
 * 
 */
public final class Connections implements ShutdownHook {
	private static String _lastActiveConn;

	public static final String DBNAME_KEY = "Connections.db_name";

	/**
	 * This class manages the connection name of the form storename#connname.
	 * 
	 * Object of this class should be treated as immutable.
	 */
	public static class ConnectionKey {
		// Do not create objects of this class with invalid data.
		private static ConnectionKey createConnectionKey(String qualifiedName) {
			// A null qualified name yields null rather than a key, so callers must check for null.
			return qualifiedName != null? new ConnectionKey(qualifiedName): null;
		}

		// Do not create objects of this class with invalid data.
		public static ConnectionKey createConnectionKey(String storeName, String name) {
			// Only a null name yields null; a null or empty store is allowed.
			return name != null? new ConnectionKey(storeName, name): null;
		}

		private String m_qual;
		private String m_store;
		private String m_name;

		/**
		 * Splits a qualified name at the first '#' after URL-decoding it as UTF-8. For example,
		 * "IdeConnections%23my+conn" gives store "IdeConnections" and name "my conn". With no '#',
		 * the store is "". If decoding fails, store and name stay null and only a log line is
		 * written.
		 */
		private ConnectionKey(String qualifiedName) {
			m_qual = qualifiedName;
			try {
				String qual = URLDecoder.decode(qualifiedName, "utf-8");
				int idx = qual.indexOf('#');
				if (idx != -1) {
					m_store = qual.substring(0, idx);
					m_name = qual.substring(idx + 1);
				}
				else {
					m_store = "";
					m_name = qual;
				}
			}
			catch (Exception e) {
				LOGGER.severe(e.getMessage());
			}
		}

		/**
		 * A null or empty store becomes null and the qualified name is just the encoded name. For
		 * example, ("IdeConnections", "a#b") gives "IdeConnections%23a%23b", which decodes back at
		 * the first '#' to store "IdeConnections" and name "a#b".
		 */
		private ConnectionKey(String storeName, String name) {
			m_store = ModelUtil.hasLength(storeName) ? storeName : null;
			m_name = name;
			try {
				m_qual = URLEncoder.encode(m_store != null ? m_store + "#" + m_name : m_name, "utf-8");
			}
			catch (Exception e) {
				LOGGER.severe(e.getMessage());
			}
		}

		/**
		 * Equality compares store and name, not the encoded qualified name.
		 */
		@Override
		public boolean equals(Object other) {
			return other == this ||
				(other instanceof ConnectionKey &&
				ModelUtil.areEqual(m_store, ((ConnectionKey)other).m_store) &&
				ModelUtil.areEqual(m_name, ((ConnectionKey)other).m_name));
		}

		public String getConnectionName() {
			return m_name;
		}
		
		public String getQualifiedName() {
			return m_qual;
		}
		
		public String getStoreName() {
			return m_store;
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(new Object[] { m_store, m_name });
		}

		@Override
		public String toString() {
			return getQualifiedName();
		}
	}
	
	public static final class Candidate {
		/**
		 * Takes a snapshot when created. "Open" comes from checkDatabase, which never connects.
		 */
		static Candidate createCandidate(ConnectionInfo info) {
			String qual = info.getConnectionKey().getQualifiedName();
			Properties props = info.getConnectionProperties();
			boolean open = info.checkDatabase();
			return new Candidate(qual, props, open);
		}
		
		private final String mName;
		private final Properties mProps;
		private final boolean mOpen;
		
		private Candidate(String name, Properties props, boolean open) {
			mName = name;
			mProps = props;
			mOpen = open;
		}
		
		public String getName() {
			return mName;
		}

		public Properties getProperties() {
			return mProps;
		}
		
		public boolean isOpen() {
			return mOpen;
		}
	}

	public interface NameFilter {
		boolean accept(Candidate candidate);
	}
	
	/**
	 * This class is a wrapper class around a DBObjectProvider. It holds
	 * information about the connections as well as managing the state of the
	 * connection.
	 */
	private final class ConnectionInfo extends DBObjectProviderListener {
		private final Object m_lock = new Object();
		private DatabaseConnections m_conns;
		private volatile Database m_db;
		private ConnectionKey m_key;
		private Properties m_props;
		private String m_type;
		private long m_connectStart;

		ConnectionInfo(ConnectionKey key, DatabaseConnections conns) {
			m_key = key;
			m_conns = conns;
		}

		ConnectionKey getConnectionKey() {
			return m_key;
		}

		void updateConnectionKey(ConnectionKey key) {
			m_key = key;
			clearProperties(); // to be reloaded later
		}

		void clearProperties() {
			m_props = null;
		}

		boolean closeConnection() {
			return closeConnection(false);
		}

		/**
		 * With no Database held, this counts as success and still resets the cached state. A
		 * disconnect refused or failing leaves m_db as it was.
		 */
		boolean closeConnection(boolean force) {
			boolean success = true;
			if (m_db != null) {
				try {
					success = m_conns.disconnect(m_key.getConnectionName(), force);
				}
				catch (ConnectionException e) {
					success = false;
				}
			}
			if (success) {
				cleanupAfterClose();
			}
			return success;
		}

		/**
		 * Also reached from the store's disconnect callback after the store has already
		 * disconnected. Disconnecting again from here would re-enter that path. The closed event
		 * fires only if a Database was held, but the properties and start time are always reset.
		 */
		private void cleanupAfterClose() {
			if (m_db != null) {
				m_db.removeProviderListener(this);
				m_db = null;
				// Do not disconnect the connection here
				fireConnectionEvent(new ConnectionEvent(1 /* closed */, m_key.getQualifiedName()), true);
			}
			m_props = null;
			m_connectStart = -1;
		}

		/**
		 * Loaded lazily and cached. On ConnectionException the cache stays null, so the next call
		 * retries. The loaded set is rewritten in place by populateConnectionInfo before it is
		 * cached, and it is what the call returns, also when another thread clears the cache
		 * meanwhile (a store update, a close).
		 */
		Properties getConnectionProperties() {
			Properties props = m_props;
			if (props == null) {
				try {
					props = m_conns.getProperties(m_key.getConnectionName());
					populateConnectionInfo(props);
					m_props = props;
				}
				catch (ConnectionException e) {
				}
			}
			return props;
		}

		/**
		 * Returns null when the connection is not held; this never opens a new one.
		 * getConnection(true) is requested on the held Database and an opened event follows.
		 */
		Connection reopenConnection() throws DBException {
			Connection conn = null;
			final Database db;
			synchronized (m_lock) {
				db = m_db;
			}
			if (db != null) {
				conn = db.getConnection(true);
				fireConnectionEvent(new ConnectionEvent(0 /* opened */, m_key.getQualifiedName()), true);
			}
			return conn;
		}

		/**
		 * Reads m_db under m_lock and connects outside it, so a slow connect does not block
		 * checkDatabase. The caller's own Database is only published to m_db at the end, and only
		 * if no other thread published one first.
		 */
		Database getDatabase(boolean connect) throws DBException {
			Database db;
			synchronized (m_lock) {
				db = m_db;
			}
			if (db == null) {
				db = m_conns.getDatabase(m_key.getConnectionName(), connect);
				if (db != null) {
					Connection conn = null;
					if (connect) {
						// Connecting and stamping m_connectStart are done under the Database's
						// monitor. m_connectStart drives the newest-first ordering in getConnNames
						// and is -1 whenever the connection is not held.
						synchronized (db) {
							conn = db.getConnection(true);
							m_connectStart = System.currentTimeMillis();
						}
					}
					else if (db.isConnectionAlive()) {
						conn = db.getConnection(false);
					}
					if (conn == null) {
						db = null;
						m_connectStart = -1;
					}
					// If the thread was interrupted during the connect, the result is dropped and
					// this returns null. The physical session is force-disconnected only when no
					// other thread has published a Database for this connection.
					if (Thread.currentThread().isInterrupted()) {
						if (db != null) {
							try {
								synchronized (m_lock) {
									if (m_db == null) {
										m_conns.disconnect(m_key.getConnectionName(), true);
									}
								}
							}
							catch (Exception e) {
							}
						}
						db = null;
					}
				}
				if (db != null) {
					// Only the first thread to publish registers the provider listener, runs the
					// initializers and fires the opened event, so each happens once per open. The
					// initializers run while m_lock is held, so checkDatabase on this connection
					// waits for them.
					synchronized (m_lock) {
						if (m_db == null) {
							m_db = db;
							db.addProviderListener(this);
							initializeConnection(getConnectionDetails());
							fireConnectionEvent(new ConnectionEvent(0 /* opened */, m_key.getQualifiedName()), true);
						}
					}
				}
			}
			return db;
		}

		boolean checkDatabase() {
			synchronized (m_lock) {
				return m_db != null;
			}
		}

		long getConnectStart() {
			return m_connectStart;
		}

		ConnectionDetails getConnectionDetails() {
			return getConnectionDetails(false);
		}

		/**
		 * m_db is read without the lock but is volatile. If getConnection fails, the details carry
		 * a null connection.
		 */
		ConnectionDetails getConnectionDetails(boolean reloaded) {

			String qual = m_key.getQualifiedName();
			Connection conn = null;
			if (m_db != null) {
				try {
					conn = m_db.getConnection(false);
				}
				catch (DBException e) {
					// there isn't a sane thing to do here
					// must return this connection info
				}
			}
			Properties props = getConnectionProperties();
			return new ConnectionDetails(qual, conn, props, m_db, false, reloaded);
		}

		/**
		 * Subtype "oraJDBC" means Oracle; either TimesTen driver class means TimesTen; anything
		 * else, including missing properties, means Generic. The result is cached on first call.
		 */
		String getConnectionType() {
			if (m_type == null) {
				Properties connProps = getConnectionProperties();
				if (connProps != null) {
					if ("oraJDBC".equals(connProps.getProperty("subtype"))) {
						m_type = "Oracle";
					}
					else {
						String driver = connProps.getProperty("driver");
						if ("com.timesten.jdbc.TimesTenDriver".equals(driver) || "com.timesten.jdbc.TimesTenClientDriver".equals(driver)) {
							m_type = "TimesTen";
						}
					}
				}
				if (m_type == null) {
					m_type = "Generic";
				}
			}
			return m_type;
		}

		/**
		 * Re-runs the initializers with the reloaded flag set.
		 */
		@Override
		public void providerReloaded(DBObjectProvider provider) {
			initializeConnection(getConnectionDetails(true));
		}
	}

	/**
	 * This class represents a connection store.  It keep references
	 * to all the connections in the store.
	 */
	private class Store {
		private DatabaseConnections m_dbs;
		private String m_id;
		private Map<String, ConnectionInfo> m_conns = new HashMap<String, ConnectionInfo>();

		private ConnectionsListener m_cl = new ConnectionsListener() {
			public void connectionAdded(ConnectionsEvent evt) {
				String name = evt.getName();
				addConnection(name);
			}

			public void connectionRemoved(ConnectionsEvent evt) {
				String name = evt.getName();
				removeConnection(name);
			}

			// On a rename, the same ConnectionInfo, with its open Database, moves to the new name
			// and its properties are cleared for reload. Without a rename, only the cached
			// properties are cleared. Either way, a modified event carries both qualified names.
			public void connectionUpdated(ConnectionsEvent evt) {
				String oldName = evt.getOriginalName();
				String newName = evt.getName();
				ConnectionKey oldKey = ConnectionKey.createConnectionKey(m_id, oldName);
				ConnectionKey newKey = ConnectionKey.createConnectionKey(m_id, newName);
				if (ModelUtil.areDifferent(oldName, newName)) {
					ConnectionInfo info = m_conns.remove(oldName);
					if (info != null) {
						info.updateConnectionKey(newKey);
						m_conns.put(newName, info);
					}
				}
				else {
					ConnectionInfo info = m_conns.get(oldName);
					if (info != null) {
						info.clearProperties();
					}
				}
				fireConnectionEvent(new ConnectionEvent(5 /* modified */, newKey.getQualifiedName(), oldKey.getQualifiedName()), true);
			}
		};

		private DisconnectListener m_dl = new DisconnectListener() {
			// Names this store does not track are never vetoed.
			public boolean canDisconnect(ConnectionsEvent evt) {
				String name = evt.getName();
				ConnectionInfo info = getConnectionInfo(name);
				return info == null || checkDisconnect(info.getConnectionDetails());
			}

			// The details are taken before cleanupAfterClose clears m_db, so listeners still
			// receive the live connection. Listeners run in reverse registration order, and each
			// one's exception is logged so the rest still run.
			public void connectionDisconnected(ConnectionsEvent evt) {
				ConnectionInfo info = getConnectionInfo(evt.getName());
				if (info != null) {
					ConnectionDetails details = info.getConnectionDetails();
					info.cleanupAfterClose();
					ListIterator<ConnectionDisconnectListener> it = m_disconnectListeners.listIterator(m_disconnectListeners.size());
					while (it.hasPrevious()) {
						ConnectionDisconnectListener listener = it.previous();
						try {
							listener.connectionDisconnected(details);
						}
						catch (Exception e) {
							// log an exception
							LOGGER.severe(e.getLocalizedMessage());
						}
					}
				}
			}
		};

		Store(String id, DatabaseConnections conns) {
			m_id = id;
			m_dbs = conns;
			m_dbs.addListener(m_cl);
			m_dbs.addDisconnectListener(m_dl);
			// The listeners are attached before the existing connections are listed, and each
			// listed connection fires its own added event.
			for (String name : m_dbs.listConnections()) {
				addConnection(name);
			}
		}

		private void addConnection(String name) {
			ConnectionKey key = ConnectionKey.createConnectionKey(m_id, name);
			m_conns.put(name, new ConnectionInfo(key, m_dbs));
			fireConnectionEvent(new ConnectionEvent(2 /* added */, key.getQualifiedName()), true);
		}

		private void removeConnection(String name) {
			// The close is requested before the removed event fires. The event is sent even when
			// the name was not known.
			ConnectionInfo info = m_conns.remove(name);
			if (info != null) {
				info.closeConnection();
			}
			fireConnectionEvent(new ConnectionEvent(3 /* removed */, new ConnectionKey(m_id, name).getQualifiedName()), true);
		}

		private void unregister() {
			// The names are copied first because removeConnection removes entries from m_conns
			// while this loops. Each connection is closed without force.
			String[] keys = m_conns.keySet().toArray(new String[0]);
			for (String name : keys) {
				removeConnection(name);
			}
			m_dbs.removeListener(m_cl);
			m_dbs.removeDisconnectListener(m_dl);
		}

		public String getStoreID() {
			return m_id;
		}

		public Collection<ConnectionInfo> getConnections() {
			return Collections.unmodifiableCollection(m_conns.values());
		}

		public DatabaseConnections getConnectionStore() {
			return m_dbs;
		}

		public ConnectionInfo getConnectionInfo(String name) {
			return m_conns.get(name);
		}

		public ConnectionInfo getConnectionInfo(ConnectionKey connKey) {
			assert (m_id.equals(connKey.getStoreName()));
			return getConnectionInfo(connKey.getConnectionName());
		}

		/**
		 * Only a live connection is offered to the listeners, newest registration first. The first
		 * veto ends the check.
		 */
		private boolean checkDisconnect(ConnectionDetails details) {
			boolean result = true;
			if (details.getConnection() != null) {
				ListIterator<ConnectionDisconnectListener> it = m_disconnectListeners.listIterator(m_disconnectListeners.size());
				while (it.hasPrevious()) {
					ConnectionDisconnectListener listener = it.previous();
					try {
						listener.checkDisconnect(details);
					}
					catch (DisconnectVetoException e) {
						result = false;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * A single veto from any open connection in the store is enough to return false.
		 */
		boolean checkDisconnect() {
			boolean result = true;
			for (ConnectionInfo info : m_conns.values()) {
				ConnectionDetails details = info.getConnectionDetails();
				if (details.getConnection() != null) {
					if (!checkDisconnect(details)) {
						result = false;
						break;
					}
				}
			}
			return result;
		}
	}

	private static final Object LOCK = new Object();

	final static Logger LOGGER = Logger.getLogger(Connections.class.getName());

	private static Connections s_connections = null;

	private static Map<String, Store> s_tempStores = new HashMap<String, Store>();

	private List<URL> m_tempStoreURLs = new ArrayList<URL>();

	public static final String TEMP_STORE_ID = "internal";
	public static final String PRIVATE_STORE_ID = "private";

	public static String getActiveConnectionName() {
		return _lastActiveConn;
	}

	public static String getConnectionName(String name) {
		ConnectionKey key = ConnectionKey.createConnectionKey(name);
		return key != null ? key.getConnectionName() : null;
	}

	/**
	 * Returns what follows the first '/' only when it is not the path's first character. For
	 * example, "conn/scott" gives "scott", while "/scott" gives "".
	 */
	public static String getConnName(URL url) {
		String str = "";//unknown
		if (url.getPath().indexOf("/") > 0) {
			str = url.getPath().substring(url.getPath().indexOf("/") + 1);
		}
		return str;
	}

	public static String getDisplayName(String qualName) {
		ConnectionKey key = ConnectionKey.createConnectionKey(qualName);
		if (key != null) {
			String store = key.getStoreName();
			// Stores other than "IdeConnections" and temporary stores get the store-qualified
			// format; everything else shows the bare connection name.
			return ModelUtil.hasLength(store) && !"IdeConnections".equals(store) && !isTempStore(store) ? MessageFormat.format(UtilsResources.get("QUALIFIED_CONN_NAME_FORMAT"), key.getConnectionName(), DatabaseConnectionStores.getInstance().getShortLabel(store)) : key.getConnectionName();
		}
		return null;
	}

	/**
	 * Lazily created under LOCK so that only one instance is ever built.
	 */
	public static Connections getInstance() {
		synchronized (LOCK) {
			if (s_connections == null) {
				s_connections = new Connections();
			}
		}
		return s_connections;
	}

	public static String getStoreName(String name) {
		ConnectionKey key = ConnectionKey.createConnectionKey(name);
		return key != null ? key.getStoreName() : null;
	}

	/**
	 * If there is no such connection existing with this name, return the same
	 * name. Otherwise, append __n at the end of the name, where n = 1, 2, ....
	 * If a name that includes the __n is still not unique, increment the number
	 * until a unique name is found.
	 * 
	 * @param strings
	 *            the existing connection names
	 * @param newName
	 *            the original new connection name
	 * @return a new unique connection name
	 */
	private static String getUniqueName(Collection<String> strings, String newName) {
		// Example: with existing {"HR", "HR__1"}, "HR" yields "HR__2". A name wrapped in matching
		// quotes, such as "'HR'", is unwrapped. The unquoted base is returned if free; otherwise
		// suffixed candidates such as "'HR__1'" are tried with the quotes restored.
		String val = null;
		int idx = 1;
		int quoteChar = 0;
		// Quotes are stripped only when the first closing quote is the last character. "'a'b'" and
		// a lone "'" are left unchanged.
		if (newName.indexOf((int) '\'') == 0) {
			if (newName.indexOf('\'', 1) == newName.length() - 1) {
				newName = newName.substring(1, newName.length() - 1);
				quoteChar = (int) '\'';
			}
		}
		else if (newName.indexOf((int) '"') == 0) {
			if (newName.indexOf('"', 1) == newName.length() - 1) {
				newName = newName.substring(1, newName.length() - 1);
				quoteChar = (int) '"';
			}
		}
		String baseName = newName;
		if (!strings.contains(baseName)) {
			val = baseName;
		}
		else {
			baseName += "__";
			for (int i = idx; val == null; i++) {
				String targetName = baseName + i;
				if (quoteChar != 0) {
					targetName = (char) quoteChar + targetName + (char) quoteChar;
				}
				if (!strings.contains(targetName)) {
					val = targetName;
				}
			}
		}
		return val;
	}

	//==================================
	// temporary connection management
	//==================================

	/**
	 * Store the temporary connections in the store associated with the given
	 * store ID.
	 * 
	 * @param storeID
	 *            the ID of the store
	 * @return the <code>DatabaseConnections</code> representing the
	 *         temporary connection store
	 */
	public DatabaseConnections getTemporaryConnectionStore(String storeID) {
		// Temporary stores are created once per storeID and kept in the static map. The backing
		// file's URL is recorded so shutdown deletes it. On IOException nothing is cached, null is
		// returned, and the next call tries again.
		Store store;
		synchronized (this) {
			store = s_tempStores.get(storeID);
			if (store == null) {
				try {
					URL db = Util.getTempFile(storeID, ".xml", Resource.RAPTOR_USER_TEMP != null ? URLFactory.newDirURL(Resource.RAPTOR_USER_TEMP) : null);
					m_tempStoreURLs.add(db);
					DatabaseConnections dbc = DatabaseConnections.getPrivateInstance(db);
					// The Store's ID is the store name reported by DatabaseConnections, not
					// storeID. isTempStore and getStore match on that name, while s_tempStores is
					// keyed by storeID.
					store = new Store(dbc.getStoreName(), dbc);
					s_tempStores.put(storeID, store);
				}
				catch (IOException e) {
				}
			}
		}
		return store != null ? store.getConnectionStore() : null;
	}

	public String createPrivateConnection(String script) throws ConnectionException {
		return createTemporaryConnection(script, getConnectionName(script), true);
	}

	public String createTemporaryConnection(String script) throws ConnectionException {
		return createTemporaryConnection(script, getConnectionName(script), false);
	}

	public String createTemporaryConnection(String script, String scriptRef) throws ConnectionException {
		return createTemporaryConnection(script, scriptRef, false);
	}

	/**
	 * @param script the connection name from the original connection
	 * @param scriptRef the base name for the new connection
	 * @param isPrivate flag identifying whether to create a normal temporary connection or a private connection 
	 * @return the name of the new connection
	 * @throws ConnectionException
	 */
	private String createTemporaryConnection(String script, String scriptRef, boolean isPrivate) throws ConnectionException {
		// The copy never saves the password and records the source connection's name under
		// "UnsharedWorksheetOriginalConnectionName".
		Properties props = getConnectionInfo(script);
		Properties clone = new Properties();
		clone.putAll(props);
		clone.put("SavePassword", Boolean.FALSE.toString());
		clone.put("UnsharedWorksheetOriginalConnectionName", script);
		return createTemporaryConnection(script, scriptRef, isPrivate, clone);
	}

	public String createPrivateConnection(String name, Properties connProps) throws ConnectionException {
		return createTemporaryConnection(name, getConnectionName(name), true, connProps);
	}

	/**
	 * Creates a new temporary connection on the fly, which does not share the
	 * name of the original connection.
	 * 
	 * @param connProps
	 *            the connection properties related to the new temporary
	 *            connection
	 * @return the name of the new temporary connection
	 * @throws ConnectionException
	 */
	private String createTemporaryConnection(String originTmpConnectionName, String scriptRef, boolean isPrivate, Properties connProps) throws ConnectionException {
		DatabaseConnections dbc = getTemporaryConnectionStore(isPrivate ? PRIVATE_STORE_ID : TEMP_STORE_ID);
		Collection connNames = dbc.listConnections();
		if (connNames == null) {
			connNames = Collections.emptyList();
		}
		// A null listing counts as empty. The new name is made unique within the chosen temporary
		// store, and the returned value is qualified with that store's name.
		String newName = getUniqueName(connNames, scriptRef);
		dbc.addConnection(newName, connProps);
		return ConnectionKey.createConnectionKey(dbc.getStoreName(), newName).getQualifiedName();
	}

	public void removePrivateConnection(String connName) throws ConnectionException {
		String name = getConnectionName(connName);
		DatabaseConnections dbc = getTemporaryConnectionStore(PRIVATE_STORE_ID);
		dbc.removeConnection(name);
	}

	public static boolean isOCIDriverAvailable() {
		return Boolean.getBoolean(HomeSupport.OCI_AVAILABLE);
	}

	private static boolean isTempStore(String strId) {
		boolean found = false;
		for (Store tmp : s_tempStores.values()) {
			if (ModelUtil.areEqual(strId, tmp.getStoreID())) {
				found = true;
				break;
			}
		}
		return found;
	}

	public static boolean isTemporaryConnection(String name) {
		Store tmp = s_tempStores.get(TEMP_STORE_ID);
		return tmp != null && ModelUtil.areEqual(tmp.getStoreID(), getStoreName(name));
	}

	public static boolean isPrivateConnection(String name) {
		Store tmp = s_tempStores.get(PRIVATE_STORE_ID);
		return tmp != null && ModelUtil.areEqual(tmp.getStoreID(), getStoreName(name));
	}

	public static void main(String[] args) throws Exception {
		String ver = "select product,version from PRODUCT_COMPONENT_VERSION";
		Connection conn = Connections.getInstance().getTestConnection("8");
		PreparedStatement s = conn.prepareStatement(ver);
		ResultSet rset = s.executeQuery();
		while (rset.next()) {
			System.out.println(rset.getString(1) + ":" + rset.getString(2));
		}
		rset.close();
		conn.close();

		conn = Connections.getInstance().getTestConnection("9.2");
		s = conn.prepareStatement(ver);
		rset = s.executeQuery();
		while (rset.next()) {
			System.out.println(rset.getString(1) + ":" + rset.getString(2));
		}
		rset.close();
		conn.close();

		conn = Connections.getInstance().getTestConnection("10.2");
		s = conn.prepareStatement(ver);
		rset = s.executeQuery();
		while (rset.next()) {
			System.out.println(rset.getString(1) + ":" + rset.getString(2));
		}
		rset.close();
		conn.close();
	}

	/**
	 * This method attempts to take the connection info in a set of properties
	 * and sanitize them for JDBC
	 * 
	 * @param connProps
	 *            set of connection data in notepad style properties
	 */
	public static void populateConnectionInfo(Properties connProps) {
		// Only "oraJDBC" properties are rewritten. They are replaced in place, so anyone holding
		// the same Properties object sees the processed values.
		if (connProps == null) {
			return;
		}
		if (ModelUtil.areEqual(connProps.getProperty("subtype"), "oraJDBC")) {
			String strType = connProps.getProperty("OracleConnectionType");
			OracleConnectionProcessor oct = OracleConnectionType.getConnectionProcessor(strType);
			Properties processed = oct.preprocessProperties(connProps);
			connProps.clear();
			connProps.putAll(processed);
		}
	}

	/**
	 * A null value removes the key, because Properties rejects null values.
	 */
	public static void safePropertySetter(Properties props, String key, String value) {
		if (value == null) {
			props.remove(key);
		}
		else {
			props.setProperty(key, value);
		}
	}

	/**
	 * Null and single-character names are ignored, and the previous name is kept.
	 */
	public static synchronized void setActiveConnectionName(String str) {
		if (str != null && str.length() > 1) {
			_lastActiveConn = str;
		}
	}

	private Map<Connection, Map<String, Object>> m_connProperties = new HashMap<Connection, Map<String, Object>>();

	private DatabaseConnectionStores m_dbStores = DatabaseConnectionStores.getInstance();

	private List<ConnectionListener> m_listeners;

	private List<ConnectionInitializer> m_initializers = new CopyOnWriteArrayList<ConnectionInitializer>();

	private List<ConnectionDisconnectListener> m_disconnectListeners = new CopyOnWriteArrayList<ConnectionDisconnectListener>();

	private Map<String, Store> m_stores;

	private ConnectionResolverImplementation m_resolver = new ConnectionResolverImplementation() {
		@Override
		public Connection getConnectionImpl(String name, boolean reopen) throws Exception {
			return Connections.this.getConnection(name, reopen);
		}

		@Override
		public Connection getUniqueConnectionImpl(String name) throws Exception {
			return Connections.this.getUniqueConnection(name);
		}

		@Override
		public String getConnectionNameImpl(Connection conn) {
			return Connections.this.getConnectionName(conn);
		}

		@Override
		public String[] getConnNamesImpl() {
			return Connections.this.getConnNames();
		}

		@Override
		public Properties getConnectionInfoImpl(String name) {
			return Connections.this.getConnectionInfo(name);
		}

		@Override
		public boolean isOracleImpl(Connection conn) {
			return Connections.this.isOracle(conn);
		}

		@Override
		public boolean isTimesTenImpl(Connection conn) {
			return Connections.this.isTimesTen(conn);
		}

		@Override
		public String getConnectionTypeImpl(Connection conn) {
			return Connections.this.getConnectionType(conn);
		}

		// Returns null when the name already has a non-blank store. Otherwise the name is
		// qualified in "IdeConnections"; for example, "scott" becomes "IdeConnections%23scott".
		@Override
		public String getQualifiedName(String conn) {
			String storeName = Connections.getStoreName(conn);
			if (storeName != null && !storeName.trim().equals("")) {
				return null;
			}
			else {
				return ConnectionKey.createConnectionKey("IdeConnections", conn).getQualifiedName();
			}
		}
	};

	/**
	 * Registered as a shutdown hook so that canShutdown can veto exit and shutdown can remove the
	 * temporary store files.
	 */
	private Connections() {
		ExitCommand.addShutdownHook(this);
	}

	ConnectionResolverImplementation getConnectionResolver() {
		return m_resolver;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (listener == null)
			return;
		// Created on first add; removing the last listener sets it back to null, and
		// fireConnectionEvent then does nothing.
		if (m_listeners == null) {
			m_listeners = new CopyOnWriteArrayList<ConnectionListener>();
		}
		m_listeners.add(listener);
	}

	public void addInitializer(ConnectionInitializer initializer) {
		m_initializers.add(initializer);
	}

	public void removeInitializer(ConnectionInitializer initializer) {
		m_initializers.remove(initializer);
	}

	public void addConnectionDisconnectListener(ConnectionDisconnectListener listener) {
		m_disconnectListeners.add(listener);
	}

	public void removeConnectionDisconnectListener(ConnectionDisconnectListener listener) {
		m_disconnectListeners.remove(listener);
	}

	/*
	 * Clone a connection.
	 * 
	 * It is the users responsibility to close the connection.
	 * 
	 * @return A new connection or null if one cannot be made
	 */
	public Connection cloneConnection(Connection conn) throws ConnectionException {
		Connection newConn = null;
		String name = getConnectionName(conn);
		if (name != null) {
			newConn = getUniqueConnection(name);
		}
		return newConn;
	}

	/*
	 * Clone a connection.
	 * 
	 * It is the users responsibility to close the connection.
	 * 
	 * @return A new connection or null if one cannot be made
	 */
	public Connection cloneConnection(String fullname) throws ConnectionException {
		Connection newConn = null;
		if (fullname != null) {
			newConn = getUniqueConnection(fullname);
		}
		return newConn;
	}

	/**
	 * Request that an existing connection with the specified name be closed.
	 * This request cannot be guaranteed.
	 * 
	 * @param connName
	 *            the name of the connection.
	 * @return <code>true</code> if the connection was successfully closed;
	 *         <code>false</code> otherwise.
	 */
	public boolean closeConnection(String connName) {
		return closeConnection(connName, false);
	}

	/**
	 * Request that an existing connection with the specified name be closed.
	 * This request cannot be guaranteed.
	 * 
	 * @param connName
	 *            the name of the connection.
	 * @param force
	 *            whether the disconnect is forced.
	 * @return <code>true</code> if the connection was successfully closed;
	 *         <code>false</code> otherwise.
	 */
	public boolean closeConnection(String connName, boolean force) {
		ConnectionInfo info = findConnectionInfo(connName);
		return info == null || info.closeConnection(force);
	}

	private ConnectionInfo findConnectionInfo(String name) {
		Store store = null;
		ConnectionKey key = ConnectionKey.createConnectionKey(name);
		if (key != null) {
			store = getStore(key.getStoreName());
		}
		return store != null ? store.getConnectionInfo(key) : null;
	}

	private void fireConnectionEvent(final ConnectionEvent evt, boolean bHandlePremTerminology) {
		List<ConnectionListener> listeners = m_listeners;
		if (listeners != null) {
			// The iterator is taken before the Runnable is queued; a CopyOnWriteArrayList iterator
			// is a snapshot, so listeners added after this point miss the event. The selector
			// state is also stamped now, not at delivery.
			final Iterator iter = listeners.iterator();
			evt.setSelectorOpened(ConnectionSelectorUI.SELECTOR_ACTIVE);
			Runnable r = new Runnable() {
				@Override
				public void run() {
					switch (evt.getID()) {
					case 0: // opened
						while (iter.hasNext())
							((ConnectionListener) iter.next()).connectionOpened(evt);
						break;
					case 1: // closed
						while (iter.hasNext())
							((ConnectionListener) iter.next()).connectionClosed(evt);
						break;
					case 2: // added
						while (iter.hasNext())
							((ConnectionListener) iter.next()).connectionAdded(evt);
						break;
					case 3: // removed
						while (iter.hasNext())
							((ConnectionListener) iter.next()).connectionRemoved(evt);
						break;
					case 5: // modified
						while (iter.hasNext())
							((ConnectionListener) iter.next()).connectionModified(evt);
						break;
					}
				}
			};

			// When true, listeners run later on the Swing event thread, not on the caller's
			// thread. Every call in this class passes true.
			if (bHandlePremTerminology) {
				// notify later on the event dispatch thread
				SwingUtilities.invokeLater(r);
			}
			else {
				r.run();
			}
		}
	}

	/*
	 * Returns a connection for a particular connection name. If the connection
	 * is not already open, it will be opened
	 * 
	 * @return a connection
	 * 
	 * @throws DBException
	 */
	public Connection getConnection(String name) throws DBException {
		return getConnection(name, true);
	}

	/*
	 * Returns a connection for a particular connection name.
	 * 
	 * @param name the connection name
	 * 
	 * @param connect true if the connection is to be open when not so already;
	 * false if it should not be opened
	 * 
	 * @return a connection object
	 * 
	 * @throws DBException
	 */
	public Connection getConnection(String name, boolean connect) throws DBException {
		// Returns null for an unknown name, or when connect is false and the connection is not
		// held.
		Connection conn = null;
		ConnectionInfo info = findConnectionInfo(name);
		if (info != null) {
			Database db = info.getDatabase(connect);
			if (db != null) {
				conn = db.getConnection(connect);
			}
		}
		return conn;
	}

	private Properties getConnectionInfo(ConnectionKey key) {
		Store store = getStore(key.getStoreName());
		ConnectionInfo info = store != null ? store.getConnectionInfo(key) : null;
		if (info != null) {
			return info.getConnectionProperties();
		}
		else {
			return null;
		}
	}

	public Properties getConnectionInfo(String name) {
		ConnectionKey key = null;
		if (name != null) {
			key = new ConnectionKey(name);
		}
		return key == null ? null : getConnectionInfo(key);
	}
	
	public Color getConnectionColor(String connectionName){
		Color result = null;
		Properties properties = getConnectionInfo(connectionName);
		if (properties != null) {
			// Stored as a decimal RGB integer; for example, "16711680" (0xFF0000) gives opaque
			// red. A non-numeric value yields null.
			String colorString = properties.getProperty(CONN_COLOR);
			if (colorString != null) {
				try {
					result = new Color(Integer.parseInt(colorString));
				} catch (NumberFormatException ignore) {
				}
			}
		}
		return result;
	}
	public Properties getConnectionInfo(String storeName, String connName) {
		return getConnectionInfo(ConnectionKey.createConnectionKey(storeName, connName));
	}

	public static final String CONN_COLOR = "Connection-Color-For-Editors";
	
	/**
	 * return the name of a connection with the specified connection object.
	 * 
	 * @param conn
	 *            the connection object.
	 * @return the name of the connection, or <code>null</code> if this
	 *         connection cannot be identified.
	 */
	public String getConnectionName(Connection conn) {
		String connName = null;
		if (conn != null) {
			// Matches by object identity against every held connection, including temporary ones.
			// getDatabase(false) here never opens a connection.
			Iterator it = getConnections(true).iterator();
			while (connName == null && it.hasNext()) {
				ConnectionInfo info = (ConnectionInfo) it.next();
				try {
					Database db = info.getDatabase(false);
					if (db != null && db.getConnection(false) == conn) {
						return info.m_key.getQualifiedName();
					}
				}
				catch (DBException e) {
					// no op
				}
			}
		}
		return connName;
	}

	/*
	 * Return the name of a connection with this database object
	 */
	public String getConnectionName(Database db) {
		String name = null;
		if (db != null) {
			name = db.getQualifiedName();
		}
		return name;
	}
	
	/**
	 * Built on first use from the stores known at that time. The store listener is registered once
	 * and keeps the map in step afterwards.
	 */
	private Map<String, Store> getStores() {
		if (m_stores == null) {
			m_stores = new HashMap<String, Store>();
			for(String id : m_dbStores.listStores()) {
				registerConnectionStore(id);
			}
			m_dbStores.addStoreListener(new StoreListener() {
				public void storeAdded(String id) {
					registerConnectionStore(id);
				}

				public void storeRemoved(String id) {
					unregisterConnectionStore(id);
				}
			});
		}
		return m_stores;
	}

	private synchronized Collection<ConnectionInfo> getConnections(boolean includeTemp) {
		List<ConnectionInfo> conns = new ArrayList<ConnectionInfo>();
		for(Store store : getStores().values()) {
			conns.addAll(store.getConnections());
		}
		if (includeTemp) {
			for(Store store : s_tempStores.values()) {
				conns.addAll(store.getConnections());
			}
		}
		return conns;
	}

	/**
	 * Looks in the registered stores first, then among temporary stores by their store name.
	 */
	private synchronized Store getStore(String name) {
		Store store = getStores().get(name);
		if (store == null) {
			for (Store tmp : s_tempStores.values()) {
				if (ModelUtil.areEqual(name, tmp.getStoreID())) {
					store = tmp;
					break;
				}
			}
		}
		return store;
	}

	/*
	 * Return an array of connection names in the format "[storeid#]connname"
	 */
	public String[] getConnNames() {
		return getConnNames((NameFilter)null);
	}

	public final String[] getConnNames(final NameFilter filter, boolean includeInternalStore) {
		List<String> names = new ArrayList<String>();
		for (Store store : getStores().values()) {
			for (ConnectionInfo info : store.getConnections()) {
				if (filter == null || filter.accept(Candidate.createCandidate(info))) {
					names.add(info.getConnectionKey().getQualifiedName());
				}
			}
		}
		if (includeInternalStore) {
			Store tmp = s_tempStores.get(TEMP_STORE_ID);
			if (tmp != null) {
				for (ConnectionInfo info : tmp.getConnections()) {
					if (filter == null || filter.accept(Candidate.createCandidate(info))) {
						names.add(info.getConnectionKey().getQualifiedName());
					}
				}
			}
		}
		// Ordering: open connections first, then the most recently connected first, then by name.
		// For example, open A (started at 200), open B (started at 100) and closed C sort as A, B,
		// C. Closed names all have a start of -1, so they fall back to name order.
		Collections.sort(names, new Comparator<String>() {
			public int compare(String name1, String name2) {
				boolean open1 = isConnectionOpenFast(name1);
				boolean open2 = isConnectionOpenFast(name2);
				if (open1 && !open2) {
					return -1;
				}
				else if (!open1 && open2) {
					return 1;
				}
				else {
					long start1 = connectStart(name1);
					long start2 = connectStart(name2);
					if (start1 > start2) {
						return -1;
					}
					else if (start2 > start1) {
						return 1;
					}
					else {
						return name1.compareTo(name2);
					}
				}
			}
		});
		return names.toArray(new String[0]);
	}

	public final String[] getConnNames(final NameFilter filter){
		return getConnNames(filter, false);
	}
	
	/*
	 * Return an array of connection names within a specific store
	 */
	public String[] getConnNames(String storeId) {
		List<String> names = new ArrayList<String>();
		Store store = getStore(storeId);
		if (store != null) {
			for (ConnectionInfo info : store.getConnections()) {
				names.add(info.getConnectionKey().getQualifiedName());
			}
		}
		return names.toArray(new String[0]);
	}

	public String[] getConnNames(final String[] types, boolean includeInternalStore) {
		return getConnNames(types != null && types.length > 0 ? new NameFilter() {
			public boolean accept(Candidate candidate) {
				Properties props = candidate.getProperties();
				// Arrays.binarySearch is only valid when types is sorted in ascending order.
				String subtype = props.getProperty("subtype");
				return subtype != null && Arrays.binarySearch(types, subtype) >= 0;
			}
		} : null, includeInternalStore);
	}
	
	/*
	 * Must be ordered array of connection subtypes
	 */
	public String[] getConnNames(final String[] types) {
		return getConnNames(types, false);
	}


	/**
	 * Finds the database of an open connection, or creates one for the
	 * connection when none matches.
	 */
	public Database getDatabase(Connection conn) {
		return getDatabase(conn, true);
	}

	/**
	 * Matching is by identity among held connections. Only when nothing matches and matchKeep is
	 * set is a Database found or created for the bare connection; failure yields null.
	 */
	private Database getDatabase(Connection conn, boolean matchKeep) {
		if (conn == null)
			return null;
		Database db = null;
		for (ConnectionInfo info : getConnections(true)) {
			try {
				Database odb = info.getDatabase(false);
				if (odb != null) {
					Connection tconn = odb.getConnection(false);
					if (conn == tconn) {
						db = odb;
						break;
					}
				}
			}
			catch (DBException e) {
				// ignore since unlikely to match
			}
		}

		if (db == null && matchKeep) {
			try {
				db = DatabaseFactory.findOrCreateDatabase(null, conn);
			}
			catch (DBException e) {
				db = null;
			}
		}
		return db;
	}

	public Database getDatabase(String name) throws DBException {
		return getDatabase(name, true);
	}

	public Database getDatabase(String name, boolean connect) throws DBException {
		ConnectionInfo info = findConnectionInfo(name);
		return info != null ? info.getDatabase(connect) : null;
	}

	public Connection reopenConnection(String name) throws DBException {
		Connection conn = null;
		ConnectionInfo info = findConnectionInfo(name);
		if (info != null) {
			conn = info.reopenConnection();
		}
		return conn;
	}

	public Object getProperty(Connection theConnection, String propertyName) {
		synchronized (m_connProperties) {
			return m_connProperties.get(theConnection) != null ? m_connProperties.get(theConnection).get(propertyName) : null;
		}
	}

	/*
	 * For testing purposes: locates the test connections file, prints its
	 * path and returns null.
	 */
	public Connection getTestConnection(String version) throws Exception {
		DriverManager.registerDriver(new OracleDriver());
		String testConnFile = System.getProperty("sdev.testConnectionFile");
		if (testConnFile == null && Connections.class.getResource("testConnections.xml") != null) {
			testConnFile = Connections.class.getResource("testConnections.xml").getFile();
		}
		if (testConnFile == null) {
			testConnFile = new File(System.getProperty("user.home") + File.separator + "testConnections.xml").getAbsolutePath();
		}
		System.out.println(oracle.dbtools.raptor.Messages.getString("Connections.25") + testConnFile);
		return null;
	}

	public ArrayList<String> getTestConnectionNames() {
		ArrayList<String> results = new ArrayList<String>();
		results.add("10.2");
		results.add("9.2");
		results.add("8");
		return results;
	}

	/*
	 * Get a unique connection for this specific connection name @return a new connection or null if it cannot open one
	 */
	public Connection getUniqueConnection(String fullname) throws ConnectionException {
		Connection conn = null;
		ConnectionKey key = ConnectionKey.createConnectionKey(fullname);
		Store store = getStore(key.getStoreName());
		if (store != null) {
			DatabaseConnections dbc = store.getConnectionStore();
			if (dbc != null) {
				conn = dbc.getUniqueConnection(key.getConnectionName());
				Properties p = new Properties();
				p.putAll(getConnectionInfo(fullname));
				initializeConnection(new ConnectionDetails(fullname, conn, p, null, true));
			}
		}
		return conn;
	}

	public boolean isAccess(String name) {
		boolean isAccess = false;
		if (name != null) {
			Properties props = getConnectionInfo(name);
			if (props != null && ModelUtil.areEqual(props.getProperty("driver"), "sun.jdbc.odbc.JdbcOdbcDriver")) {
				isAccess = true;
			}
		}
		return isAccess;
	}

	/**
	 * Determines whether the database connection identified by the specified connection name is currently open.
	 * 
	 * @param connName
	 *            the connection name.
	 * @return <code>true</code> if the connection identified by the connection name is currently open; <code>false</code> otherwise.
	 */
	public boolean isConnectionOpen(String connName) {
		// Unlike isConnectionOpenFast, this may adopt a session that is already live in the store.
		boolean result = false;
		try {
			ConnectionInfo info = findConnectionInfo(connName);
			result = info != null && info.getDatabase(false) != null;
		}
		catch (DBException dbe) {
			// return false
		}
		return result;
	}

	/**
	 * Determines quickly whether the database connection identified by the specified connection name is currently open. If the connection has not been
	 * made, then this method returns immediately and does not cause a connection to be established.
	 * 
	 * @param connName
	 *            the connection name.
	 * @return <code>true</code> if the connection identified by the connection name is currently open; <code>false</code> otherwise.
	 */
	public boolean isConnectionOpenFast(String connName) {
		// Only consults the cached Database and never touches the store.
		int retry = 0;
		ConnectionInfo info = findConnectionInfo(connName);
		return info != null && info.checkDatabase();
	}

	public long connectStart(String connName) {
		int retry = 0;
		long connectStart = -1l;
		ConnectionInfo info = findConnectionInfo(connName);
		if (info != null ? info.checkDatabase() : false) {
			connectStart = info.getConnectStart();
		}
		return connectStart;
	}

	public boolean isOracle(Connection conn) {
		return conn instanceof OracleConnection;
	}

	public boolean isOracle(String name) {
		boolean isOracle = false;
		if (name != null) {
			ConnectionInfo info = findConnectionInfo(name);
			if (info != null) {
				isOracle = "Oracle".equals(info.getConnectionType());
			}
		}
		return isOracle;
	}

	public boolean isTimesTen(Connection conn) {
		try {
			String dbName = conn.getMetaData().getDatabaseProductName();
			return dbName.indexOf("TimesTen") != -1;
		}
		catch (Exception e) {
		}
		return false;
	}

	public boolean isTimesTen(String name) {
		boolean isOracle = false;
		if (name != null) {
			ConnectionInfo info = findConnectionInfo(name);
			if (info != null) {
				isOracle = "TimesTen".equals(info.getConnectionType());
			}
		}
		return isOracle;
	}

	public String getConnectionType(String name) {
		if (name != null) {
			ConnectionInfo info = findConnectionInfo(name);
			return info != null ? info.getConnectionType() : null;
		}
		return null;
	}

	public String getConnectionType(Connection conn) {
		return isOracle(conn) ? "Oracle" : (isTimesTen(conn) ? "TimesTen" : "Generic");
	}

	public boolean lock(Connection connection) {
		return LockManager.lock(connection);
	}

	public boolean lock(Connection connection, boolean wait) {
		return LockManager.lock(connection, wait);
	}

	public boolean lock(String connName) {
		return lock(connName, false);
	}

	public boolean checkLock(Connection connection) {
		return LockManager.checkLock(connection);
	}

	public boolean tryLock(Connection connection, long timeout) {
		return LockManager.tryLock(connection, timeout);
	}

	/**
	 * Uses getConnection(connName, false), so a closed connection is never opened and the result
	 * is false.
	 */
	public boolean lock(String connName, boolean wait) {
		boolean retval = false;
		try {
			Connection conn = getConnection(connName, false);
			if (conn != null)
				retval = lock(conn, wait);
		}
		catch (DBException e) {
			LOGGER.severe(oracle.dbtools.raptor.Messages.getString("Connections.6"));
		}
		return retval;
	}

	/**
	 * 
	 * @param connName
	 * @return
	 * 
	 * same as {@link #lock(String)} except does not get the lock, rather checks to see if it is locked
	 */
	public boolean checkLock(String connName) {
		boolean retval = false;
		try {
			Connection conn = getConnection(connName, false);
			if (conn != null)
				retval = checkLock(conn);
		}
		catch (DBException e) {
			LOGGER.severe(oracle.dbtools.raptor.Messages.getString("Connections.6"));
		}
		return retval;
	}

	/**
	 * The lock of the named connection; a connection that is not open has a lock of its own that
	 * nobody holds.
	 */
	public ReentrantLock getLock(String connName) {
		Connection conn = null;
		try {
			conn = getConnection(connName, false);
		}
		catch (DBException e) {
			LOGGER.severe(oracle.dbtools.raptor.Messages.getString("Connections.6"));
		}
		return conn != null ? LockManager.getLock(conn) : new ReentrantLock();
	}

	public boolean tryLock(String connName, long timeout) {
		boolean retval = false;
		try {
			Connection conn = getConnection(connName, false);
			if (conn != null)
				retval = tryLock(conn, timeout);
		}
		catch (DBException e) {
			LOGGER.severe(oracle.dbtools.raptor.Messages.getString("Connections.6"));
		}
		return retval;
	}

	public void putProperty(Connection theConnection, String propertyName, Object value) {
		synchronized (m_connProperties) {
			if (m_connProperties.get(theConnection) == null) {
				m_connProperties.put(theConnection, (new HashMap<String, Object>()));
			}
			m_connProperties.get(theConnection).put(propertyName, value);
		}
	}

	private void registerConnectionStore(String id)
	{
		// Logs how many milliseconds loading the store took.
		long ms = System.currentTimeMillis();
		DatabaseConnections dbc = m_dbStores.getStore(id);
		LOGGER.info(oracle.dbtools.raptor.Messages.getString("Connections.5") + (System.currentTimeMillis() - ms));
		Store store = new Store(id, dbc);
		m_stores.put(id, store);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		if (m_listeners != null) {
			m_listeners.remove(listener);
			if (m_listeners.size() == 0) {
				m_listeners = null; // for garbage collection purposes
			}
		}
	}

	public String resovleTNS2JDBCURL(String name) {
		String results = name;
		results = TNSHelper.getEntry(name).getJDBCUrl();
		return results;
	}

	public void unlock(String connName) {
		try {
			LockManager.unlock(getConnection(connName, false));
		}
		catch (DBException e) {
			LOGGER.severe(oracle.dbtools.raptor.Messages.getString("Connections.6"));
		}
	}

	/**
	 * If acquired using {@link #getConnection(String, boolean)} then unlocking a connection should be done by using {@link #unlock(String)}
	 * @param connection
	 */
	public void unlock(Connection connection) {
		LockManager.unlock(connection);
	}

	private void unregisterConnectionStore(String id) {
		Store store = m_stores.get(id);
		if (store != null) {
			store.unregister();
			m_stores.remove(id);
		}
	}
	
	private void initializeConnection(ConnectionDetails details) {
		assert details.getConnection() != null;
		long startTime = 0l;
		// An initializer's exception is logged and the remaining initializers still run. Timing is
		// logged only when Debug is on.
		for(ConnectionInitializer initializer : m_initializers) {
			if (Debug.DEBUG) startTime = System.currentTimeMillis();
			try {
				initializer.initializeConnection(details);
			}
			catch (Exception e) {
				LOGGER.severe(e.getLocalizedMessage());
			}
			if (Debug.DEBUG) LOGGER.info(MessageFormat.format("Time to initialize {0}: {1}ms", initializer.getClass().getName(), System.currentTimeMillis() - startTime));
		}
	}
	
	/**
	 * Permanent stores are asked first, then temporary ones. Any veto stops the check and blocks
	 * the exit.
	 */
	public boolean canShutdown() {
		boolean result = true;
		if (m_stores != null) {
			for (Store store : m_stores.values()) {
				if (!store.checkDisconnect()) {
					result = false;
					break;
				}
			}
		}
		if (result) {
			for (Store tmp : s_tempStores.values()) {
				if (!tmp.checkDisconnect()) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public void shutdown() {
		for(URL url : m_tempStoreURLs) {
			URLFileSystem.delete(url);
		}
	}
}
