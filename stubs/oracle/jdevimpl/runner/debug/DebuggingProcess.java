// Stand-in for the IDE host (not rebuilt here): a debug run: it makes the registered database debugging helper,
// keeps the debugger port and connects debug connectors; a remote debugging run that listens (jpdalisten) waits on
// the debugger port for a database to connect; the debugger protocol itself is not spoken here.
package oracle.jdevimpl.runner.debug;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import oracle.ide.Context;
import oracle.jdeveloper.runner.JRunProcess;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdevimpl.debugger.support.DebugConnectArg;
import oracle.jdevimpl.debugger.support.DebugConnector;
import oracle.jdevimpl.debugger.support.DebugVirtualMachine;
import oracle.jdevimpl.debugger.support.DebuggerEngine;

public class DebuggingProcess extends JRunProcess implements DebuggerEngine
{
  private static Class<? extends DatabaseDebuggingHelper> s_helperClass;

  private DatabaseDebuggingHelper _helper;
  private String _port;
  private boolean _stopInChrome = true;

  public DebuggingProcess(Context context)
  {
    super(context);
  }

  public static synchronized void setDatabaseDebuggingHelperClass(Class<? extends DatabaseDebuggingHelper> cls)
  {
    s_helperClass = cls;
  }

  /** For ("Database", any, "DatabaseRunHelper"): this session's database debugging helper, made on first use. */
  @Override
  public synchronized Object getValue(String category, Object target, String key)
  {
    if ("Database".equals(category) && "DatabaseRunHelper".equals(key) && s_helperClass != null)
    {
      if (_helper == null)
      {
        try
        {
          _helper = s_helperClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
          throw new IllegalStateException(e);
        }
        _helper.setDebuggingProcess(this);
      }
      return _helper;
    }
    return super.getValue(category, target, key);
  }

  /**
   * A remote debugging run that listens (the configuration's remoteProtocol jpdalisten) waits on its port (4000 unless
   * set) for a database to connect and tells so in its log; any other run goes to the starter of its node.
   */
  @Override
  public boolean start()
  {
    RunConfiguration config = getRunConfiguration();
    if (config == null || !config.getRemoteDebuggingProfiling()
        || !"jpdalisten".equals(config.getProperties().getString("remoteProtocol")))
    {
      return super.start();
    }
    final ServerSocket listener;
    try
    {
      listener = new ServerSocket(Integer.parseInt(_port != null ? _port : "4000"));
    }
    catch (IOException | NumberFormatException e)
    {
      log(e.getLocalizedMessage());
      return false;
    }
    log("Listening for a database to connect on port " + listener.getLocalPort());
    Thread t = new Thread("remote debugging")
    {
      @Override
      public void run()
      {
        try (ServerSocket s = listener; Socket db = s.accept())
        {
          log("A database connected from " + db.getInetAddress().getHostAddress());
        }
        catch (IOException e)
        {
          log(e.getLocalizedMessage());
        }
        finished();
      }
    };
    t.setDaemon(true);
    t.start();
    return true;
  }

  public String getPort()
  {
    return _port;
  }

  public void setPort(String port)
  {
    _port = port;
  }

  /** A local port that is free now. */
  public String getLocalPort()
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      return String.valueOf(s.getLocalPort());
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void setStopInChrome(boolean stop)
  {
    _stopInChrome = stop;
  }

  /** The debuggee is connected. */
  public void afterConnection(String message)
  {
    log(message);
  }

  /** Ends the session at once. */
  public void superTerminate()
  {
    finished();
  }

  /**
   * Connects the connector to its debuggee in the background (this process is the engine), then
   * runs onConnect, or onError when no debuggee was reached.
   */
  public void connectToDebuggee(final DebugConnector connector, final DebugConnectArg[] args, String title, String message,
                                final Runnable onConnect, final Runnable onError, Runnable onAbort)
  {
    log(message);
    Thread t = new Thread(title)
    {
      @Override
      public void run()
      {
        DebugVirtualMachine vm = null;
        try
        {
          vm = connector.connect(args, DebuggingProcess.this);
        }
        catch (Exception e)
        {
          log(e.getLocalizedMessage());
        }
        (vm != null ? onConnect : onError).run();
      }
    };
    t.setDaemon(true);
    t.start();
  }
}
