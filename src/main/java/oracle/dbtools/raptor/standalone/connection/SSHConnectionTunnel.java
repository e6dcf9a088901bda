package oracle.dbtools.raptor.standalone.connection;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.utils.ConnectionDetails;
import oracle.dbtools.raptor.utils.ConnectionDisconnectListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DisconnectVetoException;

/**
 * Helper class the creates/opens JDBC connections over SSH tunnels, if the
 * connection properties so indicate.
 */
public final class SSHConnectionTunnel {
    /**
     * Boolean indicating whether SSH connections tunnels should be used.
     */
    public static final String SSH_ENABLED = "SSH.Enabled";
    
    /**
     * SSH server hostname/IP address
     */
    public static final String SSH_HOST = "SSH.Host";
    
    /**
     * SSH port; defaults to 22
     */
    public static final String SSH_PORT = "SSH.Port";
    
    /**
     * SSH user name
     */
    public static final String SSH_USER = "SSH.User";
    
    /**
     * SSH keyfile; if absent, user will get a login prompt.
     */
    public static final String SSH_LOCAL_FILE = "SSH.LocalFile";
    
    /**
     * Patterns used to dissect the subparts of well-formed connection URLs.
     */
    private static final Pattern URL_SEPARATOR_PATTERN = Pattern.compile("@");
    /**
     * Matches a URL target that is a whole (DESCRIPTION=...) descriptor.
     */
    private static final Pattern DESC_PATTERN = Pattern.compile("\\(\\s*DESCRIPTION\\s*=.*\\)");
    /**
     * host:port:SID, with optional leading slashes; for "//dbhost:1521:ORCL" the groups are
     * "dbhost", "1521" and ":ORCL".
     */
    private static final Pattern THIN_SID_PATTERN = Pattern.compile("/*([^:]+):([0-9]*)(:\\w*)");
    /**
     * host:port/service; for "dbhost:1521/orcl.example.com" the groups are "dbhost", "1521" and
     * "/orcl.example.com".
     */
    private static final Pattern THIN_SNAME_PATTERN = Pattern.compile("/*([^:]+):([0-9]*)(/[\\w.]*)");
    /**
     * These find only the first HOST or PORT entry, and replaceFirst below redirects only the
     * first address in a descriptor.
     */
    private static final Pattern PORT_PATTERN = Pattern.compile("\\(\\s*PORT\\s*=\\s*([^\\s)]+)\\s*\\)");
    private static final Pattern HOST_PATTERN = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^\\s)]+)\\s*\\)");

    public static abstract class Worker {
        abstract Connection createConnection(Properties props) throws SQLException;
    }
    
    /**
     * A ConnectionDisconnectListeners that closes the associated SSH connection
     * (tunnel) when the DB connection closes.  The mapping between DB connections
     * and SSHConnectionTunnels is maintained by this class.
     */
    private static class Listener implements ConnectionDisconnectListener {
        /**
         * Every access synchronizes on mConns.
         */
        private Map<Connection,SSHConnectionTunnel> mConns = new HashMap<Connection,SSHConnectionTunnel>();
        
        // This thread-local assumes that checkDisconnect and connectionDisconnected callbacks will be
        // invoked from the same thread, so the connection about to be disconnected can be looked up
        // when the disconnect has happened.
        private ThreadLocal<Connection> mClosingConnection = new ThreadLocal<Connection>();
        
        Listener() {
        }
        
        void registerConnection(Connection conn, SSHConnectionTunnel tunnel) {
            synchronized (mConns) {
                mConns.put(conn, tunnel);
            }
        }

        public void checkDisconnect(ConnectionDetails details) throws
                DisconnectVetoException {
            // Remember the connection being disconnected
            Connection conn = details.getConnection();
            mClosingConnection.set(conn);
        }

        public void connectionDisconnected(ConnectionDetails details) {
            // Retrieve the connection being disconnected and, if it is managed by
            // a SSHConnectionTunnel, close that tunnel
            Connection conn = mClosingConnection.get();
            // Null when no checkDisconnect ran on this thread first; nothing is closed then.
            if (conn != null) {
                mClosingConnection.set(null);
                SSHConnectionTunnel tunnel = null;
                synchronized (mConns) {
                    tunnel = mConns.remove(conn);
                }
                if (tunnel != null)
                    tunnel.close();
            }
        }
    };
    
    /**
     * Helper class that implements the Holder pattern to create a lazy
     * singleton for the Raptor-connection listener.
     */
    private static class ListenerHolder {
        /**
         * Created and registered with Connections on the first tunnelled connection; class
         * initialisation makes this happen once.
         */
        static final Listener LISTENER = new Listener();
        static {
            Connections.getInstance().addConnectionDisconnectListener(LISTENER);
        }
    }
    
    /**
     * Opens an SSH session from the SSH properties in the given connection
     * properties and routes the JDBC connection over a tunnel on a dynamically
     * assigned local port.
     * @param properties URL and optional credentials for the JDBC connection
     * @throws SQLException on SQL or SSH failures
     */
    public static Connection openConnectionThroughTunnel(Properties properties, Worker worker) throws SQLException {
        Connection conn = null;
        
        String sshUser = properties.getProperty(SSH_USER);
        String sshHost = properties.getProperty(SSH_HOST);
        int sshPort = ConnectionUtils.getPort(properties, SSH_PORT, 22);
        
        JSch jsch = new JSch();
        String keyFile = properties.getProperty(SSH_LOCAL_FILE);
        // Without a key file, authentication falls back to the password prompts in RaptorUserInfo.
        if (keyFile != null) {
            try {
                jsch.addIdentity(keyFile);
            } catch (JSchException e) {
                throw new SQLException
                    ("Could not use keyfile " + keyFile, e);
            }
        }
        
        Session session;
        try {
            session = jsch.getSession(sshUser, sshHost, sshPort);
            // unknown host keys are confirmed by the user through RaptorUserInfo.promptYesNo
            session.setConfig("StrictHostKeyChecking", "ask");
            // Timeout of 15000 ms, that is 15 seconds, for the SSH session.
            session.setTimeout(15000);
            session.setUserInfo(new RaptorUserInfo());
            session.connect();
            SSHConnectionTunnel tunnel = new SSHConnectionTunnel(session);
            conn = tunnel.createConnection(properties, worker);
        } catch (JSchException e) {
            // Connection failures, timeouts, etc.
            throw new SQLException(e);
        }
        return conn;
    }
    
    /**
     * -1 means no tunnel has been opened; close and the listener registration rely on this.
     */
    private int mLocalPort = -1;
    private final Session mSession;
    private Connection mConn;

    SSHConnectionTunnel(Session session) {
        mSession = session;
    }
    
    Connection createConnection(Properties props, Worker worker) throws SQLException {
        try {
            // Derive the actual URL for this connection
            String url = props.getProperty("customUrl");
            String prefix = null;
            if (url != null) {
                // Split the URL into its driver prefix and the connect target
                String[] parts = URL_SEPARATOR_PATTERN.split(url, 2);
                // The URL must contain "@", and the limit of 2 keeps any later "@" in the target.
                // For example, "jdbc:oracle:thin:@dbhost:1521/orcl" gives prefix
                // "jdbc:oracle:thin:" and target "dbhost:1521/orcl".
                if (parts.length != 2)
                    throw new SQLException("Incompatible URL: " + url);
                
                prefix = parts[0];
                url = parts[1];
                
                // Redirect URL to localhost:newport
                String newUrl = null;
                if (DESC_PATTERN.matcher(url).matches()) {
                    Matcher m = HOST_PATTERN.matcher(url);
                    if (m.find()) {
                        String dbHost = m.group(1);
                        // The host is replaced first, and the port is then looked up in the
                        // rewritten descriptor.
                        String localUrl = m.replaceFirst("(HOST=localhost)");
                        m = PORT_PATTERN.matcher(localUrl);
                        if (m.find()) {
                            String dbPort = m.group(1);
                            mLocalPort = openTunnel(dbHost, dbPort);
                            // For example, (PORT=1521) becomes (PORT=50123) when the forwarding
                            // got local port 50123.
                            newUrl = m.replaceFirst("(PORT=" + mLocalPort + ")");
                        }
                    }
                }
                else
                {
                    String dbHost = null;
                    String dbPort = null;
                    String suffix = null;
                    
                    // The service-name form is tried before the SID form.
                    Matcher m = THIN_SNAME_PATTERN.matcher(url);
                    if (m.matches()) {
                        dbHost = m.group(1);
                        dbPort = m.group(2);
                        suffix = m.group(3);
                    }
                    else {
                        m = THIN_SID_PATTERN.matcher(url);
                        if (m.matches()) {
                            dbHost = m.group(1);
                            dbPort = m.group(2);
                            suffix = m.group(3);
                        }
                    }
                    // No match leaves the URL unchanged; mLocalPort stays -1 and the session is
                    // disconnected below.
                    if (dbHost != null) {
                        mLocalPort = openTunnel(dbHost, dbPort);
                        // The suffix keeps its ":" or "/" separator, giving for example
                        // "localhost:50123/orcl".
                        newUrl = "localhost:" + mLocalPort + suffix;
                    }
                }
                
                if (newUrl != null)
                    props.setProperty("customUrl", prefix + "@" + newUrl);
            } else {
                // get host and port properties
                String dbHost = props.getProperty("hostname");
                String dbPort = props.getProperty("port");
                // redirect to the local end of the tunnel
                mLocalPort = openTunnel(dbHost, dbPort);
                props.setProperty("hostname", "localhost");
                props.setProperty("port", Integer.toString(mLocalPort));
            }
            
            mConn = worker.createConnection(props);
            // A positive port means a tunnel exists, so the SSH session must stay open until the
            // database connection is disconnected.
            if (mLocalPort > 0) {
                // Arrange to close the tunnel when the connection is disconnected
                Listener listener = ListenerHolder.LISTENER;
                listener.registerConnection(mConn, this);
            }
            else {
                // No tunnel was opened, so the SSH session is not needed
                mSession.disconnect();
            }
        } catch (SQLException e) {
            close();
            throw e;
        } catch (JSchException e) {
            close();
            throw new SQLException(e);
        }
        return mConn;
    }
    
    /**
     * For host "dbhost" and port "1521" the spec is "0:dbhost:1521"; the return value is the local
     * port that was assigned.
     */
    int openTunnel(String host, String port) throws JSchException {
        // Form url for localhost:<dynamic-port>=> <host>:<port>.  Session.setPortForwardingL
        // treats zero local port as 'dynamic'
        String url = "0:" + host + ":" + port;
        return mSession.setPortForwardingL(url);
    }
    
    /**
     * The session is disconnected even when removing the forwarding fails.
     */
    void close() {
        mConn = null;
        try {
            mSession.delPortForwardingL(mLocalPort);
        } catch (JSchException e) {
            // ignored; the session is disconnected below
        } finally {
            mSession.disconnect();
        }
    }
}
