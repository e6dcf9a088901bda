// Stand-in for the IDE host API (not rebuilt here): opens connections to Oracle databases through DriverManager
// (the database stand-in's driver takes jdbc:oracle:thin: URLs); add-ins may register a subclass.
package oracle.jdeveloper.db.adapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OracleConnectionCreator
{
  private static OracleConnectionCreator s_creator;

  /** The launcher registers the creator that the add-ins declare. */
  public static synchronized void setCreator(OracleConnectionCreator creator)
  {
    s_creator = creator;
  }

  public static synchronized OracleConnectionCreator getCreator()
  {
    if (s_creator == null)
    {
      s_creator = new OracleConnectionCreator();
    }
    return s_creator;
  }

  /** Loads a JDBC driver class so that it registers with DriverManager; an unknown class is only logged. */
  public static void loadDriver(String className)
  {
    if (className != null && !className.isEmpty())
    {
      try
      {
        Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        Logger.getLogger(OracleConnectionCreator.class.getName()).log(Level.FINE, "JDBC driver not found: " + className);
      }
    }
  }

  /** Whether a stored connection keeps this property encrypted (passwords). */
  public boolean shouldEncrypt(String key)
  {
    return key.toLowerCase().endsWith("password") && !"SavePassword".equals(key);
  }

  /** Whether a connection with a user and no saved password asks for the password first. */
  public boolean shouldPromptForPassword(Properties p)
  {
    return false;
  }

  /** Whether a connection may be opened without a password. */
  protected boolean allowNullPassword()
  {
    return false;
  }

  /** The URL of the database the properties describe: customUrl, or a thin URL from hostname, port and sid or serviceName. */
  public static String getURL(Properties info)
  {
    String url = info.getProperty("customUrl");
    if (url == null || url.isEmpty())
    {
      String host = info.getProperty("hostname", "localhost");
      String port = info.getProperty("port", "1521");
      String service = info.getProperty("serviceName");
      url = service != null ? "jdbc:oracle:thin:@//" + host + ":" + port + "/" + service
                            : "jdbc:oracle:thin:@" + host + ":" + port + ":" + info.getProperty("sid", "xe");
    }
    return url;
  }

  /** Opens the connection the properties describe (getURL); user and password. */
  public Connection getConnection(Properties info) throws SQLException
  {
    String url = getURL(info);
    Properties target = new Properties();
    String user = info.getProperty("user");
    String password = info.getProperty("password");
    if (user != null)
    {
      target.setProperty("user", user);
    }
    if (password != null)
    {
      target.setProperty("password", password);
    }
    else if (allowNullPassword())
    {
      target.setProperty("password", "");
    }
    setCustomProperties(info, target);
    loadDriver(info.getProperty("driver", "oracle.jdbc.OracleDriver"));
    return DriverManager.getConnection(url, target);
  }

  /** Copies what the driver needs beyond user and password: the role (e.g. SYSDBA). */
  protected void setCustomProperties(Properties source, Properties target)
  {
    String role = source.getProperty("role");
    if (role != null && !role.isEmpty() && !"default".equalsIgnoreCase(role))
    {
      target.setProperty("internal_logon", role);
    }
  }
}
