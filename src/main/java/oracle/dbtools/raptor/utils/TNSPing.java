/*
 * Measures how long it takes to open and close a network-level session to each connection's
 * database without logging on, and offers the result as a pingall script command. ping returns
 * elapsed milliseconds. It returns DOWN when the connection is not a thin URL with an @ address or
 * the connect fails, and UNKNOWN when no protocol object can be created. handleEvent answers
 * pingall by pinging every stored connection in turn and writing one padded line per connection to
 * the script output.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;
import oracle.net.ns.NSProtocol;

public class TNSPing extends CommandListener {

    /**
     * Sentinel results of ping; both are negative, so they cannot be mistaken for an elapsed time.
     */
    public static long UNKNOWN = -2;
    public static long DOWN = -1;
    public static Logger LOGGER = Logger.getLogger(TNSPing.class.getName());
    private static final long CONNECTION_LIFESPAN = 100;
    private static Class<? extends NSProtocol> s_protCls;

    /**
     * Pings every stored connection in turn; the timings are discarded.
     */
    public static void updateAll() {
        String[] names = Connections.getInstance().getConnNames();
        for (String conn : names) {
            ping(conn);
        }
    }

    public static long ping(String name) {
        return ping(Connections.getInstance().getConnectionInfo(name));
    }

    public static long ping(Properties info) {
        // The database at the connection's thin address (its URL as the connection opens it) is
        // reached through the network layer, without logging on; any other URL has no such address.
        Properties p = new Properties();
        // populateConnectionInfo is given a copy, so whatever it fills in does not change the
        // stored connection properties.
        p.putAll(info);
        Connections.populateConnectionInfo(p);
        String url = OracleConnectionCreator.getURL(p);
        if (!url.startsWith("jdbc:oracle:thin:") || url.indexOf('@') < 0) {
            return DOWN;
        }
        NSProtocol ns = createProtocolInstance();
        if (ns == null) {
            return UNKNOWN;
        }
        long start = System.currentTimeMillis();
        try {
            // Everything after the first @ is the address: jdbc:oracle:thin:@host:1521/svc
            // connects to host:1521/svc. Only an IOException counts as down, and the time covers
            // both connect and disconnect.
            ns.connect(url.substring(url.indexOf('@') + 1));
            ns.disconnect();
        } catch (IOException e) {
            return DOWN;
        }
        return System.currentTimeMillis() - start;
    }

    /**
     * Create an instance of the NSProtocol to be used for connecting
     * @return The NSProtocol
     */
    private static NSProtocol createProtocolInstance() {
        // The protocol class is looked up once and cached in a static field, and the base
        // NSProtocol class is used when NSProtocolStream is absent. A failure to instantiate is
        // logged and gives null, which ping reports as UNKNOWN.
        if (s_protCls == null) {
            try {
                s_protCls =
 (Class<? extends oracle.net.ns.NSProtocol>) Class.forName("oracle.net.ns.NSProtocolStream");
            } catch (ClassNotFoundException ex) {
                s_protCls = oracle.net.ns.NSProtocol.class;
            }
        }

        oracle.net.ns.NSProtocol protClass = null;
        if (s_protCls != null) {
            try {
                protClass = s_protCls.newInstance();
            } catch (Exception e) {
                LOGGER.severe(e.getMessage());
            }
        }
        return protClass;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx,
                           ISQLCommand command) {

    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx,
                         ISQLCommand command) {
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx,
                               ISQLCommand command) {
        // Only pingall, ignoring case and surrounding spaces, is consumed; anything else returns
        // false for other listeners. A down connection prints as -1ms.
        if (command.getSql().toLowerCase().trim().equals("pingall")) {
        	String name = null;
            String spaces =
                "                                                                                 ";
            for (String n :  Connections.getInstance().getConnNames()) {
                long ms = TNSPing.ping(n);
                try {
                    ctx.getOutputStream().write(ctx.stringToByteArrayForScriptRunnerNonStatic(Connections.getDisplayName(n)));
                    // Pads the display name to column 50. An 8-character name gets 42 spaces,
                    // and names of 50 or more characters get none.
                    ctx.getOutputStream().write(ctx.stringToByteArrayForScriptRunnerNonStatic((spaces.substring(0,
                                                                                          Math.max(0, 50 -
                                                                                          Connections.getDisplayName(n).length()))) +
                                                                                 ms +
                                                                                 "ms\n"));
                    ctx.getOutputStream().flush();
                } catch (IOException e) {
                    // ignore
                }
            }
            return true;
        }
        return false;
    }
}
