// Stand-in for the maker's JDBC driver (not used here): accepts jdbc:oracle:thin: URLs and hands them on to H2 in Oracle mode (see oracle.jdbc.stub.H2Bridge).
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.stub.H2Bridge;

public class OracleDriver implements Driver
{
  static
  {
    try
    {
      DriverManager.registerDriver(new OracleDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException
  {
    return acceptsURL(url) ? H2Bridge.connect(url, info == null ? new Properties() : info) : null;
  }

  @Override
  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(H2Bridge.URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion()
  {
    return H2Bridge.MAJOR_VERSION;
  }

  @Override
  public int getMinorVersion()
  {
    // Always 0 in this stub; the real Oracle driver reports its release's minor version.
    return 0;
  }

  @Override
  public boolean jdbcCompliant()
  {
    // Fixed false here, while the real Oracle driver returns true.
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
