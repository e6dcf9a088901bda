// Stand-in for the maker's JDBC driver (not used here): H2's database metadata, reporting the Oracle product the driver stands in for.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class MetaDataHandler extends Delegate
{
  private final ConnectionHandler conn;
  /** The session's user, kept as the driver keeps it. */
  private final String user;

  MetaDataHandler(DatabaseMetaData h2, ConnectionHandler conn) throws SQLException
  {
    super(h2, DatabaseMetaData.class);
    this.conn = conn;
    this.user = h2.getUserName();
  }

  public Connection getConnection()
  {
    return conn.connection();
  }

  public String getURL()
  {
    return conn.url();
  }

  public String getUserName()
  {
    return user;
  }

  public String getDatabaseProductName()
  {
    return "Oracle";
  }

  public String getDatabaseProductVersion()
  {
    return "Oracle Database " + H2Bridge.MAJOR_VERSION + "c (H2 stand-in)";
  }

  public int getDatabaseMajorVersion()
  {
    return H2Bridge.MAJOR_VERSION;
  }

  public int getDatabaseMinorVersion()
  {
    return 0;
  }

  public String getDriverName()
  {
    return "Oracle JDBC driver (H2 stand-in)";
  }
}
