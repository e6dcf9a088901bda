// Stand-in for the maker's JDBC driver (not used here): the Oracle connection type; the driver hands an H2 connection on behind it (see oracle.jdbc.stub).
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public interface OracleConnection extends Connection
{
  String CONNECTION_PROPERTY_USERNAME = "user";
  String CONNECTION_PROPERTY_PASSWORD = "password";
  String CONNECTION_PROPERTY_THIN_NET_AUTHENTICATION_SERVICES = "oracle.net.authentication_services";
  String CONNECTION_PROPERTY_THIN_NET_KERBEROS5_CC_NAME = "oracle.net.kerberos5_cc_name";
  String CONNECTION_PROPERTY_THIN_NET_KERBEROS5_MUTUAL_AUTHENTICATION = "oracle.net.kerberos5_mutual_authentication";

  int PROXYTYPE_USER_NAME = 1;
  int PROXYTYPE_DISTINGUISHED_NAME = 2;
  String PROXY_USER_NAME = "PROXY_USER_NAME";
  String PROXY_USER_PASSWORD = "PROXY_USER_PASSWORD";
  String PROXY_DISTINGUISHED_NAME = "PROXY_DISTINGUISHED_NAME";

  int DATABASE_OK = 0;

  enum DatabaseShutdownMode
  {
    CONNECT, TRANSACTIONAL, TRANSACTIONAL_LOCAL, IMMEDIATE, ABORT, FINAL
  }

  enum DatabaseStartupMode
  {
    NO_RESTRICTION, FORCE, RESTRICT
  }

  int getDefaultRowPrefetch();

  void setDefaultRowPrefetch(int rows) throws SQLException;

  /** The properties the connection was opened with, less the password. */
  Properties getProperties();

  int pingDatabase() throws SQLException;

  void openProxySession(int type, Properties props) throws SQLException;

  void shutdown(DatabaseShutdownMode mode) throws SQLException;

  void startup(DatabaseStartupMode mode) throws SQLException;
}
