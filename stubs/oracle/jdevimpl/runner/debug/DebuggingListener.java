// Stand-in for the IDE host (not rebuilt here): listens on a port for a debuggee (the database) to connect;
// a connection is logged and closed, since no debugger protocol is spoken here.
package oracle.jdevimpl.runner.debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DebuggingListener
{
  private final DebuggingProcess _process;
  private ServerSocket _server;

  public DebuggingListener(DebuggingProcess process, boolean debuggee)
  {
    _process = process;
  }

  /** Starts listening on port (on host's address, or every address when host is null); false when the port cannot be bound. */
  public synchronized boolean startListening(String port, String host)
  {
    try
    {
      _server = new ServerSocket();
      _server.bind(host != null ? new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port))
                                : new InetSocketAddress(Integer.parseInt(port)));
    }
    catch (IOException | NumberFormatException e)
    {
      _process.log(e.getLocalizedMessage());
      return false;
    }
    final ServerSocket server = _server;
    Thread t = new Thread("Debugging listener " + port)
    {
      @Override
      public void run()
      {
        while (!server.isClosed())
        {
          try (Socket s = server.accept())
          {
            _process.log("Debuggee connected from " + s.getInetAddress().getHostAddress());
          }
          catch (IOException e)
          {
            // the listener was stopped
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return true;
  }

  public synchronized void stopListening()
  {
    if (_server != null)
    {
      try
      {
        _server.close();
      }
      catch (IOException e)
      {
        // already closed
      }
      _server = null;
    }
  }
}
