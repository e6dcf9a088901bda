// Stand-in for the maker's JDBC driver (not used here): a data source over OracleDriver.
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

/**
 * Uses only the set URL, unlike Oracle's, which can also build one from server, port and service.
 */
public class OracleDataSource
{
  private String url;
  private Properties properties = new Properties();

  public void setURL(String url)
  {
    this.url = url;
  }

  public void setConnectionProperties(Properties properties)
  {
    this.properties = properties == null ? new Properties() : properties;
  }

  public Connection getConnection() throws SQLException
  {
    Connection conn = new OracleDriver().connect(url, properties);
    if (conn == null)
    {
      throw new SQLException("Not an Oracle URL: " + url);
    }
    return conn;
  }
}
