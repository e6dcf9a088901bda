/*
 * Prepares a database session for PL/SQL debugging and tracks whether the database has connected
 * back to the debugger. After initialize registers the class, a debugging process hands itself
 * over through setDebuggingProcess, asks canRunInDatabase, then runs the start and end SQL
 * returned by getDatabaseCommands around the target. Each connection uses one of two modes: with
 * DBMS_DEBUG_JDWP a local listener is opened and the session is told to connect to it over TCP,
 * otherwise a DBMS_DEBUG probe session is joined through a debugger connector. In both modes the
 * outcome lands in databaseConnectionDone under databaseConnectionSync, which waitForDatabase
 * blocks on until a listener or connector callback sets it.
 */
package oracle.dbtools.raptor.runner.debug;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.runner.DBSourceFinder;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.runner.Starter;
import oracle.jdevimpl.debugger.support.DebugConnectArg;
import oracle.jdevimpl.debugger.support.DebugConnector;
import oracle.jdevimpl.debugger.support.DebugFactory;
import oracle.jdevimpl.runner.debug.DatabaseDebuggingHelper;
import oracle.jdevimpl.runner.debug.DbgArb;
import oracle.jdevimpl.runner.debug.DebugWindowSettings;
import oracle.jdevimpl.runner.debug.DebuggerHostDialog;
import oracle.jdevimpl.runner.debug.DebuggingListener;
import oracle.jdevimpl.runner.debug.DebuggingProcess;

public class RaptorDebuggingHelper implements DatabaseDebuggingHelper { 
    /**
     * Set by setDebuggingProcess; getDatabaseCommands, handleDatabaseError and the probe callbacks
     * all dereference it, so it has to be set before them.
     */
    private DebuggingProcess debuggingProcess;   

    public static void initialize() {
        DebuggingProcess.setDatabaseDebuggingHelperClass(RaptorDebuggingHelper.class);
    }

    public void setDebuggingProcess(DebuggingProcess targetProcess) {
        this.debuggingProcess = targetProcess;
        if (RaptorExtensionConstants.isStandAlone()){
		  debuggingProcess.getValue("Database", null, "DatabaseRunHelper");
        }
        // With no connection name the finder built with null stays in place; getDatabaseCommands
        // replaces it again from its DebugConnection.
        String connRef = debuggingProcess.getRunConfiguration().getConnectionName();
        if (connRef != null) {
            m_dbSrcFinder = new DBSourceFinder(connRef);
        }
    }

    /**
     * Oracle connections in probe mode are always accepted; in JDWP mode the database must connect
     * back to this machine, so a resolvable local address is also required. Each refusal adds one
     * message naming the node and returns false.
     */
    public boolean canRunInDatabase(Node node, Object connObj, List messages) {
        if (connObj != null) {
            Connection conn = (Connection) connObj;
            if (Connections.getInstance().isOracle(conn)) {
                if (!useJDWPForDatabase(conn)) {
                    return true;
                }
                if (canGetLocalHost()) {
                    return true;
                }
                messages.add(DbgArb.format(769, node.getShortLabel()));//can't run in db
            } else {
                // not oracle type
                messages.add(DbgArb.format(767, node.getShortLabel()));
            }
        } else {
            // not connected
            messages.add(DbgArb.format(766, node.getShortLabel()));
        }
        return false;
    }

    /**
     * Returns a two-row array, row 0 the start commands and row 1 the end commands, or null when
     * connObj is not a DebugConnection or the chosen mode could not start.
     */
    public String[][] getDatabaseCommands(Object connObj) {
        DebugCommands dbCmds = null;
        if (connObj instanceof DebugConnection) {
            m_conn = (DebugConnection) connObj;
            m_dbSrcFinder = new DBSourceFinder(m_conn.getConnectionName());
            Connection conn = m_conn.getConnection();
            // Used when the metadata call fails; with 12 no PLSQL_DEBUG statement is added unless
            // the target is an anonymous block.
            int majorVersion = 12;
            try {
              majorVersion = conn.getMetaData().getDatabaseMajorVersion();
            } catch(SQLException e) {
              e.printStackTrace();
            }
            // Stored so handleDatabaseError can later tell which mode produced the commands.
            m_useJDWP = useJDWPForDatabase(conn);
            if (m_useJDWP) {
                // The address the database will connect back to; the user may edit it in a dialog
                // when that window setting is on.
                String localHost = getLocalHost( m_conn.getConnectionName());
                if (shouldPromptForDebuggerHost()) {
                    localHost = promptForDebuggerHost(localHost);
                }
                if (startDatabaseListener(localHost)) {
                    // startDatabaseListener has already written its chosen port back to the
                    // process, so this is the port the listener is open on.
                    String port = debuggingProcess.getPort();
                    dbCmds = new DebugCommands();
                    boolean isAnonymousBlock = false;
                    Starter starter = debuggingProcess.getStarter();
                    if (starter instanceof DBStarterFactory.PlSqlStarter) {
                        isAnonymousBlock = ((DBStarterFactory.PlSqlStarter)starter).isAnonymousBlock;
                    }
                    if (majorVersion<=11||isAnonymousBlock) {
                      dbCmds.addStartCommand("ALTER SESSION SET PLSQL_DEBUG=TRUE");
                    }
                    if (majorVersion == 9) {
                        // enable interpreted mode so variables don't get optimized by the plsql compiler 
                        dbCmds.addStartCommand("ALTER SESSION SET PLSQL_COMPILER_FLAGS=INTERPRETED");
                    }
                    // Host and port are quoted into the CALL text; handleDatabaseError recognises
                    // this command by its CONNECT_TCP prefix.
                    dbCmds.addStartCommand("CALL DBMS_DEBUG_JDWP.CONNECT_TCP( '" + localHost + "', '" + port + "' )");
                    // allow run to disconnect after end
                    // see handleDatabaseError() in this class for how errors in issuing these commands are handled
                    dbCmds.addEndCommand("CALL DBMS_DEBUG_JDWP.DISCONNECT()");
                }
            } else {
                if (startProbeDebugging()) {
                    // size of the id variable: session id length plus one, padded up to the next multiple of ten
                    int idDeclLen = probeSessionId.length() + 1;
                    // Example: a 27-character id gives 28, then 28 + (10 - 8) = 30; a 29-character
                    // id gives 30, then 30 + 10 = 40, so an exact multiple still gains ten.
                    idDeclLen += 10 - (idDeclLen % 10);
                    dbCmds = new DebugCommands();
                    // compile for debugging so local variables stay visible
                    if (majorVersion<=11) {
                        dbCmds.addStartCommand("ALTER SESSION SET PLSQL_DEBUG=TRUE");
                    }
                    if (majorVersion == 9) {
                        // enable interpreted mode so variables don't get optimized by the plsql compiler 
                        dbCmds.addStartCommand("ALTER SESSION SET PLSQL_COMPILER_FLAGS=INTERPRETED");
                    }
                    // Registers the session under probeSessionId, the same id the connector was
                    // given in startProbeDebugging, so the debugger and this session meet on it.
                    dbCmds.addStartCommand("DECLARE\n  id VARCHAR2( " + idDeclLen + " );\nBEGIN\n  id := DBMS_DEBUG.initialize( '" + probeSessionId
                        + "', 0 );\n  DBMS_DEBUG.debug_on( TRUE );\nEND;");
                    dbCmds.addEndCommand("BEGIN\n  DBMS_DEBUG.debug_off();\nEND;");
                }
            }
        }
        return dbCmds != null ? dbCmds.getCommands() : null;
    }

    public void handleDatabaseError(String[][] allCmds, int section, int command, int errCode) {
        // only errors from the JDWP connect command are reported
        if ((m_useJDWP) && (allCmds[section][command].indexOf(CALL_DBMS_DEBUG_JDWP_CONNECT) != -1)) {
            switch (errCode) {
            case 1031: //ORA-01031: insufficient privileges
                debuggingProcess.log(DbgArb.getString(784));
                break;
            }
        }
    }

    public boolean waitForDatabase() {
        boolean didConnect = false;
        // An outcome already recorded is returned at once; otherwise the thread waits for the
        // notify in setDatabaseConnectionDone. An interrupt, or a wake-up before the flag is set,
        // ends in the caught exception and a false result.
        synchronized (databaseConnectionSync) {
            if (databaseConnectionDone != null) {
                didConnect = databaseConnectionDone.booleanValue();
            } else {
                try {
                    databaseConnectionSync.wait();
                    didConnect = databaseConnectionDone.booleanValue();
                } catch (Exception except) {
                }
            }
        }
        return didConnect;
    }

    /**
     * Records failure so a waiter in waitForDatabase gets false; in JDWP mode, known by the absent
     * probe id, the pending listener is also stopped and dropped.
     */
    public void startTargetFailed() {
        setDatabaseConnectionDone(false);
        if (probeSessionId == null && databaseListener != null) {
            databaseListener.stopListening();
            databaseListener = null;
        }
    }

    /**
     * Acts only while a listener is pending, so once the outcome is recorded a later
     * listenerStopped or finished leaves the state alone.
     */
    public void connectionAccepted() {
        if (databaseListener != null) {
            setDatabaseConnectionDone(true);
            databaseListener = null;
        }
    }

    public void listenerStopped() {
        if (databaseListener != null) {
            setDatabaseConnectionDone(false);
            databaseListener = null;
        }
    }

    /**
     * Stops a listener still waiting for the database; after connectionAccepted or listenerStopped
     * the field is null and this does nothing.
     */
    public void finished() {
        if (databaseListener != null) {
            databaseListener.stopListening();
        }
    }

    public int getDebuggerFactory() {
        // A set session id marks probe mode; otherwise the debugger listens for the JDWP
        // connection coming from the database.
        if (probeSessionId != null) {
            return 2;
        }
        return DebugFactory.FACTORY_JPDA_Listen;
    }

    public URL findSourceFile( Workspace ws, Project proj, String pkgName, String fileName ) {
      // Uses the finder last set by setDebuggingProcess or getDatabaseCommands; before either, the
      // one built with a null connection name.
      return m_dbSrcFinder.findSourceFile( ws, proj, pkgName, fileName);
    }

    private DBSourceFinder m_dbSrcFinder = new DBSourceFinder( null);
    private DebuggingListener databaseListener;

    /**
     * Set once by startProbeDebugging and never cleared; startTargetFailed and getDebuggerFactory
     * read its presence as probe mode.
     */
    private String probeSessionId;
    private final Object databaseConnectionSync = new Object();
    /**
     * Null until a callback reports, then TRUE or FALSE; read and written only while holding
     * databaseConnectionSync.
     */
    private Boolean databaseConnectionDone;

    /**
     * Keeps start and end commands in the order added; getCommands copies them into a new two-row
     * array on each call.
     */
    private static final class DebugCommands {
        List<String> m_startCommands = new ArrayList<String>();
        List<String> m_endCommands = new ArrayList<String>();

        void addStartCommand(String cmd) {
            m_startCommands.add(cmd);
        }

        void addEndCommand(String cmd) {
            m_endCommands.add(cmd);
        }

        String[][] getCommands() {
            String[][] cmds = new String[2][];
            cmds[0] = m_startCommands.toArray(new String[m_startCommands.size()]);
            cmds[1] = m_endCommands.toArray(new String[m_endCommands.size()]);
            return cmds;
        }
    }

    /**
     * Pairs a JDBC connection with its connection name, so getDatabaseCommands can query the
     * database and also look up the connection's stored properties by name.
     */
    public static final class DebugConnection {
        public DebugConnection( String connName, Connection conn ) {
            m_connName = connName;
            m_conn = conn;
        }

        public String getConnectionName() {
            return m_connName;
        }

        public Connection getConnection() {
            return m_conn;
        }

        private String m_connName;
        private Connection m_conn;
    }

    private DebugConnection m_conn;

    private boolean m_useJDWP = false;
  
    // considerations for use of JDWP
    private static boolean useJDWPForDatabase(Connection conn) {
        // JDWP is chosen only when the database version is at least 9i and the debugger settings
        // select the DBMS_DEBUG_JDWP protocol; any other case uses DBMS_DEBUG probe mode.
        Version ver = RaptorVersionTracker.getDbVersion(conn);
        return DBUtil.ORACLE9i_VERSION.compareTo(ver) <= 0 && DebuggerSettings.getDefaultInstance().getDatabaseDebugProtocol()==DebuggerSettings.Protocol.DBMS_DEBUG_JDWP;
    }

    private static final String CALL_DBMS_DEBUG_JDWP_CONNECT = "CALL DBMS_DEBUG_JDWP.CONNECT_TCP";
    private static final String CALL_DBMS_DEBUG_JDWP_DISCONNECT = "CALL DBMS_DEBUG_JDWP.DISCONNECT()";

    private boolean startDatabaseListener() {
        return startDatabaseListener(null);
    }

    /**
     * Keeps at most one listener, reusing an existing one. The port comes from the process, else
     * the DatabaseDebuggerPortOverride IDE property, else a local port from the process, and is
     * stored back with setPort so later reads match. A failed start clears the field and returns
     * false.
     */
    private boolean startDatabaseListener(String host) {
        if (databaseListener == null) {
            String portStr = debuggingProcess.getPort();
            if (portStr == null) {
                String portStrOverride = Ide.getProperty("DatabaseDebuggerPortOverride");
                if (portStrOverride != null) {
                    portStr = portStrOverride;
                } else {
                    portStr = debuggingProcess.getLocalPort();
                }
                debuggingProcess.setPort(portStr);
            }
            databaseListener = new DebuggingListener(debuggingProcess, false /* database */);
            if (!databaseListener.startListening(portStr,host)) {
                databaseListener = null;
                return false;
            }
        }
        return true;
    }

    private static boolean shouldPromptForDebuggerHost() {
        return DebugWindowSettings.getInstance().isPromptForDebuggerHostForDatabaseDebugging();
    }

    private static String promptForDebuggerHost(String localHost) {
        return DebuggerHostDialog.showDebuggerHostDialog(localHost);
    }

    /**
     * Connects only on the first call; later calls return true without reconnecting. The result is
     * true even before the connection succeeds, since the outcome arrives later through the
     * callbacks.
     */
    private boolean startProbeDebugging() {
        if (probeSessionId == null) {
            String localHost = getLocalHost(m_conn.getConnectionName());
            if (localHost == null)
                localHost = "SQL Developer";
            // Joins the local host or fixed label with the current time in milliseconds, and the
            // same id goes to the connector here and into the DBMS_DEBUG.initialize block.
            probeSessionId = localHost + ":" + new Date().getTime();
            DebugConnector dbProbeConn = DebugFactory.newInstance(2);
            DebugConnectArg[] dbProbeConnArgs = dbProbeConn.getConnectArgs();
            assert (dbProbeConnArgs.length == 2) : "Wrong number of arguments";
            // Argument order is connection name first, then session id.
            dbProbeConnArgs[0].setValue(m_conn.getConnectionName());
            dbProbeConnArgs[1].setValue(probeSessionId);
            // Success reports the connection to the process and releases any waiter with true.
            Runnable onConnect = new Runnable() {
                @Override
                public void run() {
                    RaptorDebuggingHelper.this.debuggingProcess.afterConnection(DbgArb.getString(150));
                    RaptorDebuggingHelper.this.setDatabaseConnectionDone(true);
                }
            };
            // Error and abort both release waiters with false and end the process; only the error
            // path writes a log line.
            Runnable onError = new Runnable() {
                @Override
                public void run() {
                    RaptorDebuggingHelper.this.setDatabaseConnectionDone(false);
                    RaptorDebuggingHelper.this.debuggingProcess.log(DbgArb.getString(151));
                    RaptorDebuggingHelper.this.debuggingProcess.superTerminate();
                }
            };
            Runnable onAbort = new Runnable() {
                @Override
                public void run() {
                    RaptorDebuggingHelper.this.setDatabaseConnectionDone(false);
                    RaptorDebuggingHelper.this.debuggingProcess.superTerminate();
                }
            };
            final String title = DbgArb.getString(148);
            final String msg = DbgArb.getString(149);
            debuggingProcess.connectToDebuggee(dbProbeConn, dbProbeConnArgs, title, msg, onConnect, onError, onAbort);
        }
        return true;
    }

    /**
     * Stores the boxed flag under the lock and wakes one thread blocked in waitForDatabase.
     */
    private void setDatabaseConnectionDone(boolean connected) {
        synchronized (databaseConnectionSync) {
            databaseConnectionDone = connected ? Boolean.TRUE : Boolean.FALSE;
            databaseConnectionSync.notify();
        }
    }
  
  private static boolean canGetLocalHost()
  {
    try
    {
      // Any exception while resolving the local host gives false.
      return ( InetAddress.getLocalHost().getHostAddress() != null );
    }
    catch ( Exception e )
    {
      return false;
    }
  }

  /*
       * Returns the local address used to reach the connection's database host,
       * falling back to the default local host address.
       */
  private static String getLocalHost(String connName)
  {
    
    String hostname = null;
    try
    {
      Properties props = Connections.getInstance().getConnectionInfo(connName);
      Connections.populateConnectionInfo(props); 
      String dbHost = props.getProperty("hostname");

      // Connecting a UDP socket sends no packet; it only makes the system choose the local address
      // it would route through to reach dbHost, which getLocalAddress then reads.
      try (DatagramSocket socket2 = new DatagramSocket()) {
          socket2.connect(InetAddress.getByName(dbHost), 7);
          InetAddress inet2 = socket2.getLocalAddress();
          // A wildcard address means no route-specific address was chosen, so the default lookup
          // below is used.
          if (!inet2.isAnyLocalAddress()) {
              hostname = inet2.getHostAddress();
          }
      }
    }
    catch ( Exception e )
    {
      // Any failure loading the properties or resolving the database host falls through to the
      // default address.
      ;
    }
    if ( hostname == null )
    {
      try
      {
        hostname = java.net.InetAddress.getLocalHost().getHostAddress();
      }
      catch ( Exception e2 )
      {
        ;
      }
    }
    // Null when both lookups fail.
    return hostname;
  }
}
