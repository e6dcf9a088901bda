/*
 * Connects the IDE debugger to a database-side debug probe. It opens a connection by its id, runs
 * a PL/SQL handshake loaded from a bundled query file, and wraps the returned port, process id and
 * waiting session id in a DebugProbe. getConnectArgs defines the two arguments that connect reads
 * by position. Listening mode is not offered, so both listening methods throw. Connect failures
 * are logged through the engine and raised as IOException, except login errors with error code
 * 1017, which are rethrown as the original SQLException.
 */
package oracle.dbtools.raptor.runner.debug.probe;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdevimpl.debugger.probe.DebugProbe;
import oracle.jdevimpl.debugger.probe.DebugProbeArb;
import oracle.jdevimpl.debugger.probe.DebugProbeConnectArg;
import oracle.jdevimpl.debugger.support.DebugConnectArg;
import oracle.jdevimpl.debugger.support.DebugConnectionListener;
import oracle.jdevimpl.debugger.support.DebugConnector;
import oracle.jdevimpl.debugger.support.DebugVirtualMachine;
import oracle.jdevimpl.debugger.support.DebuggerEngine;
import oracle.jdevimpl.runner.debug.DebuggingProcess;

public final class RaptorDebugProbeConnector
  implements DebugConnector  {
  
  private final static String PROBE_DEBUGGER_CONNECT_ID = "ProbeDebugger.Connect";  
  /**
   * Nested holder, so the query XML is loaded only when getQuery is first called, not when the
   * connector class loads.
   */
  private static class QueryHolder{
      static final QueryXMLSupport XML = QueryXMLSupport.getQueryXMLSupport(new MetaResource(RaptorDebugProbeConnector.class.getClassLoader(), "oracle/dbtools/raptor/runner/source.xml"));

      static Query getQuery(String queryID, Connection rconn){
          return XML.getQuery(queryID, rconn);
      }
  }
  
  /**
   * One generic message is used for every handshake failure; the specific cause goes to the engine
   * log instead.
   */
  private static String FAILURE_MESSAGE               = "Target failed to handshake.";
  
  public static String getVersion()
  {
    return "8";
  }
  
  /**
   * The order matters: connect reads index 0 as the connection id and index 1 as the session name.
   */
  public synchronized DebugConnectArg[] getConnectArgs()
  {                      
                       // arg-id, display-label, default-value, is-password 
    return new DebugProbeConnectArg[] 
    {
      new DebugProbeConnectArg("connection", DebugProbeArb.getString("CONNECT_LABEL_CONNECTION"),"",false)
    , new DebugProbeConnectArg("session", DebugProbeArb.getString("CONNECT_LABEL_SESSION"),"",false)
    };
  }
      
  public synchronized DebugVirtualMachine connect( DebugConnectArg[]      args
                                    , DebuggerEngine         dbgeng
                                    ) 
    throws Exception
  {
    DebugProbe probe = null;
    
    // Requires at least two arguments, in the order given by getConnectArgs.
    String connectionId = args[0].getValue();
    String sessionName  = args[1].getValue();
        
    // With no connection id, nothing is attempted and connect returns null.
    if(connectionId!=null)
    {
      Connections   connections = Connections.getInstance();
      Connection rconn;
      try 
      {
        rconn = connections.getUniqueConnection(connectionId);
      } 
      catch (ConnectionException e) 
      {
        Throwable cause = e.getCause();
        ((DebuggingProcess)(Object)dbgeng).log(cause.getLocalizedMessage()); 
        // Error code 1017 is passed on unchanged so the caller sees the SQL error itself; any
        // other connection failure becomes the generic IOException.
        if (cause instanceof SQLException && ((SQLException) cause).getErrorCode() == 1017){
          throw (SQLException) cause;
        } else {
          throw new IOException(FAILURE_MESSAGE);
        }
      }
      Database dbs = connections.getDatabase(rconn);    
      
      // The handshake SQL is looked up by id for this particular connection.
      Query query  = QueryHolder.getQuery(PROBE_DEBUGGER_CONNECT_ID, rconn);
      String plsql = query.getSql();      
  
      // Parameter 1 carries the session name in; parameters 2 to 4 come back as port, process id
      // and waiting session id.
      try (CallableStatement cstmt = rconn.prepareCall(plsql))
      {
        cstmt.setString( 1, sessionName);
        cstmt.registerOutParameter(2, Types.INTEGER);
        cstmt.registerOutParameter(3, Types.INTEGER);
        cstmt.registerOutParameter(4, Types.VARCHAR);
        cstmt.execute();
  
        int debugConnectPort = cstmt.getInt(2);
        int processID        = cstmt.getInt(3);
        String waitingSID    = cstmt.getString(4);      
    
        probe = new DebugProbe( dbs
                        , debugConnectPort
                        , processID
                        , waitingSID);
      } 
      catch (SQLException sqle)
      {
        ((DebuggingProcess)(Object)dbgeng).log(sqle.getLocalizedMessage()); 
        // The connection is closed before the failure is raised, and any error while closing is
        // ignored.
        try
        {
          rconn.close();
        }
        catch (SQLException closeEx)
        {
          // The handshake failure below is the one reported.
        }
        throw new IOException(FAILURE_MESSAGE);
      }
    }
  
    return probe;
  }
  
  public synchronized void startListening(DebugConnectArg[] args,
                             DebugConnectionListener listener) throws Exception
  {
    throw new UnsupportedOperationException("Can not listen. Not supported.");
  }
  
  public synchronized void stopListening()
  {
    throw new IllegalStateException("Can not stop listening. Not currently listening.");
  }

}
