// Stand-in for the maker's network layer (not rebuilt here): the protocol object of a network session; connect reaches the database that the database stand-in serves at the address (oracle.jdbc.stub.H2Bridge), without logging on.
package oracle.net.ns;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.stub.H2Bridge;

public class NSProtocol
{
  private Connection _session;

  /** Opens a session to the database at the address (host:port:SID, //host:port/service or a descriptor). */
  public void connect(String address) throws IOException
  {
    try
    {
      _session = H2Bridge.admin(H2Bridge.URL_PREFIX + "@" + address);
    }
    catch (SQLException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  public void disconnect() throws IOException
  {
    try
    {
      _session.close();
    }
    catch (SQLException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
