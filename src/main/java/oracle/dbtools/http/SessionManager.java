package oracle.dbtools.http;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.raptor.cloud.auth.Authentication;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;

/**
 * The stored REST connections of one kind and their open sessions. Subclasses keep the
 * connections and hear of every change.
 */
public abstract class SessionManager {

    /**
     * What happened to a connection.
     */
    protected enum Change {
        ADDED, REMOVED, MODIFIED, OPENED, CLOSED
    }

    private final SessionType m_type;
    private Map<String, SessionInfo> m_infos;
    private final Map<String, Session> m_sessions = new HashMap<String, Session>();
    private Client m_client;

    protected SessionManager(SessionType type) {
        m_type = type;
    }

    public SessionType getSessionType() {
        return m_type;
    }

    /**
     * The client of this kind of connection, created on first use.
     */
    public synchronized Client getClient() {
        if (m_client == null) {
            m_client = createClient();
        }
        return m_client;
    }

    protected abstract Client createClient();

    /**
     * Reads the stored connections.
     */
    protected abstract Map<String, SessionInfo> loadConnections();

    /**
     * Writes the connections.
     */
    protected abstract void storeConnections(Map<String, SessionInfo> connections) throws SessionException;

    /**
     * Told after a connection changed.
     */
    protected abstract void connectionChanged(Change change, String name);

    private Map<String, SessionInfo> infos() {
        if (m_infos == null) {
            m_infos = new TreeMap<String, SessionInfo>(loadConnections());
        }
        return m_infos;
    }

    /**
     * The connection names, sorted.
     */
    public synchronized String[] listConnections() {
        return infos().keySet().toArray(new String[0]);
    }

    /**
     * The connection of that name, or null.
     */
    public synchronized SessionInfo getConnectionInfo(String name) {
        return infos().get(name);
    }

    public void addConnection(String name, SessionInfo info) throws SessionException {
        synchronized (this) {
            if (infos().containsKey(name)) {
                throw new SessionException("connection already exists: " + name);
            }
            Map<String, SessionInfo> changed = new TreeMap<String, SessionInfo>(infos());
            changed.put(name, info);
            storeConnections(changed);
            m_infos = changed;
        }
        connectionChanged(Change.ADDED, name);
    }

    public void modifyConnection(String name, SessionInfo info) throws SessionException {
        synchronized (this) {
            if (!infos().containsKey(name)) {
                throw new SessionException("no such connection: " + name);
            }
            Map<String, SessionInfo> changed = new TreeMap<String, SessionInfo>(infos());
            changed.put(name, info);
            storeConnections(changed);
            m_infos = changed;
        }
        connectionChanged(Change.MODIFIED, name);
    }

    /**
     * Closes and forgets the connection.
     *
     * @return false when the connection does not exist or could not be written out
     */
    public boolean removeConnection(String name) {
        closeConnection(name);
        synchronized (this) {
            if (!infos().containsKey(name)) {
                return false;
            }
            Map<String, SessionInfo> changed = new TreeMap<String, SessionInfo>(infos());
            changed.remove(name);
            try {
                storeConnections(changed);
            } catch (SessionException e) {
                oracle.dbtools.util.Logger.warn(SessionManager.class, e);
                return false;
            }
            m_infos = changed;
        }
        connectionChanged(Change.REMOVED, name);
        return true;
    }

    /**
     * The open session of the connection; with open set, a closed connection is opened first
     * (authenticating, which may ask the user), otherwise null is returned for it.
     *
     * @return the session, or null
     */
    public Session getConnection(String name, boolean open) throws SessionException {
        SessionInfo info;
        synchronized (this) {
            Session session = m_sessions.get(name);
            if (session != null && session.isOpen()) {
                return session;
            }
            info = infos().get(name);
            if (info == null) {
                throw new SessionException("no such connection: " + name);
            }
        }
        if (!open) {
            return null;
        }
        Authentication auth;
        try {
            auth = getClient().authenticate(info);
        } catch (AuthenticationFailedException e) {
            throw new SessionException(e);
        }
        Session session = new Session(this, info, auth);
        synchronized (this) {
            Session other = m_sessions.get(name);
            if (other != null && other.isOpen()) {
                return other;
            }
            m_sessions.put(name, session);
        }
        connectionChanged(Change.OPENED, name);
        return session;
    }

    /**
     * Closes the session of the connection.
     *
     * @return true when the connection is closed now
     */
    public boolean closeConnection(String name) {
        Session session;
        synchronized (this) {
            session = m_sessions.remove(name);
        }
        if (session != null && session.isOpen()) {
            session.close();
            connectionChanged(Change.CLOSED, name);
        }
        return true;
    }
}
