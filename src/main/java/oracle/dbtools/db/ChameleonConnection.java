/*
 * Resolves a connection name to a JDBC Connection. Plain names go through the Connections
 * registry. Strings starting with the thin-driver URL prefix are parsed as url,user,password and
 * opened directly through DriverManager. Directly opened connections are kept in a static map
 * keyed by url and user, which isTestConnection reads and clearCache resets.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.jdeveloper.db.ConnectionException;

public class ChameleonConnection {

  public static boolean isTestConnection() {
    // True once at least one direct URL connection has been cached; registry lookups never add to
    // the map.
    return 0 < connCache.size();
  }

  private static Map<String, Connection> connCache = new HashMap<String, Connection>();

  public static Connection getConnection(String conn_name) throws DBException, ClassNotFoundException, SQLException, ConnectionException {
    Connection ret = null;
    if (!conn_name.startsWith("jdbc:oracle:thin:@")) {
      try {
        ret = Connections.getInstance().getConnection(conn_name, false);
      } catch (Exception ex) {
        // Registry failures always surface as DBException, wrapping any other exception type.
        if (ex instanceof DBException) {
          throw (DBException) ex;
        } else {
          throw new DBException(ex);
        }
      }
      if (ret == null) {
        throw new SQLException("Failed to obtain database connection");
      }
    } else {
      StringTokenizer st = new StringTokenizer(conn_name, ",");
      String url = st.nextToken();
      String user = st.nextToken();
      // For example "jdbc:oracle:thin:@h:1521:s,u,p" gives the key "jdbc:oracle:thin:@h:1521:s,u".
      // The password token is read only on a cache miss, so a hit needs just two tokens.
      if (!connCache.containsKey(url + "," + user)) {
        String pwd = st.nextToken();
        // Get the connection with the specified credentials, which are
        // formatted as <url>,<user>,<pwd>
        Class.forName("oracle.jdbc.OracleDriver");
        ret = DriverManager.getConnection(url, user, pwd);
        connCache.put(url + "," + user, ret);
      } else {
        ret = connCache.get(url + "," + user);
      }
    }
    return ret;

  }

  public static void clearCache() {
    connCache = new HashMap<String, Connection>();
  }

}
