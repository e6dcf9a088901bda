// Stand-in for the maker's JDBC driver (not used here): opens the H2 database (Oracle mode) that a jdbc:oracle:thin: URL names, with the user's schema and the dictionary views.
package oracle.jdbc.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The database: the H2 URL in the system property {@value #H2_URL_PROPERTY} when it is set, else the
 * embedded file database {@code <settings>/databases/<name>} where name is the URL's service name or SID
 * (lower case), and settings is the user's settings folder (ide.user.dir, or ~/.dbtools-ide). The host
 * and port in the URL are not dialled.
 * <p>
 * Users: each Oracle user is an H2 user with a schema of its name, created at its first connection with
 * the password given then; later connections must give the same password. SYSTEM is made an H2 admin
 * (a DBA), other users are not. The bridge does this as the database's own admin, SYS, whose password
 * is generated when the database is created and kept beside it in {@code <name>.key}.
 * A logon as SYSDBA or SYSOPER is an admin's; any other waits for the instance to be open (Instance).
 * <p>
 * The dictionary views (dictionary.sql beside this class) are (re)created in schema SYS at the first
 * connection to a database in this run, and whenever they are missing.
 */
public final class H2Bridge
{
  public static final String URL_PREFIX = "jdbc:oracle:thin:";
  public static final String H2_URL_PROPERTY = "oracle.stub.h2url";
  /** The Oracle release that the stand-in reports. */
  public static final int MAJOR_VERSION = 19;

  private static final String H2_OPTIONS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
  private static final String ADMIN = "SYS";
  /** H2's error code for a wrong user name or password. */
  private static final int WRONG_USER_OR_PASSWORD = 28000;
  /** H2's error code for a user that exists already. */
  private static final int USER_EXISTS = 90033;
  private static final Set<String> DICTIONARY_LOADED = new HashSet<>();

  private H2Bridge()
  {
  }

  public static Connection connect(String url, Properties info) throws SQLException
  {
    String rest = url.substring(URL_PREFIX.length());
    Properties props = new Properties();
    props.putAll(info);
    int at = rest.indexOf('@');
    if (at > 0 && props.getProperty("user") == null)
    {
      // jdbc:oracle:thin:user/password@...
      String[] cred = rest.substring(0, at).split("/", 2);
      props.setProperty("user", cred[0]);
      if (cred.length > 1)
      {
        props.setProperty("password", cred[1]);
      }
    }
    String user = props.getProperty("user");
    if (user == null || user.isEmpty())
    {
      throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
    }
    user = user.startsWith("\"") && user.endsWith("\"") && user.length() > 1 ? user.substring(1, user.length() - 1)
           : user.toUpperCase(Locale.ROOT);
    Connection h2 = session(url, user, props.getProperty("password", ""));
    try
    {
      if (!props.getProperty("internal_logon", "").matches("(?i)SYSDBA|SYSOPER"))
      {
        // an instance that is down (ORA-01034) or not open takes only a SYSDBA or SYSOPER logon
        if (!"OPEN".equals(Instance.status(h2)))
        {
          throw new SQLException("ORA-01033: ORACLE initialization or shutdown in progress", "99999", 1033);
        }
      }
      else if (!"TRUE".equals(PlsqlUnits.session(h2)[2]))
      {
        // SYSDBA and SYSOPER are an admin's (SYSTEM's)
        throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
      }
    }
    catch (SQLException e)
    {
      h2.close();
      throw e;
    }
    return new ConnectionHandler(h2, url, props).connection();
  }

  /** The H2 URL of the database that the Oracle URL names, and the file of its admin's key. */
  private static String[] database(String url)
  {
    String rest = url.substring(URL_PREFIX.length());
    int at = rest.indexOf('@');
    String name = serviceName(at >= 0 ? rest.substring(at + 1) : rest);
    String h2url = System.getProperty(H2_URL_PROPERTY);
    Path keyFile;
    if (h2url == null || h2url.isEmpty())
    {
      Path dir = Paths.get(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"), "databases");
      h2url = "jdbc:h2:file:" + dir.resolve(name).toAbsolutePath() + H2_OPTIONS;
      keyFile = dir.resolve(name + ".key");
    }
    else
    {
      keyFile = Paths.get(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"), "databases",
                          "url-" + Integer.toHexString(h2url.hashCode()) + ".key");
    }
    return new String[] { h2url, keyFile.toString() };
  }

  /** A session of the database's admin, SYS, on the database that the Oracle URL names. */
  public static Connection admin(String url) throws SQLException
  {
    String[] db = database(url);
    Properties adminProps = new Properties();
    adminProps.setProperty("user", ADMIN);
    adminProps.setProperty("password", adminKey(Paths.get(db[1])));
    return new org.h2.Driver().connect(db[0], adminProps);
  }

  /** A session of the database's admin on the database whose H2 file path (DATABASE_PATH()) is given. */
  static Connection adminOf(String databasePath) throws SQLException
  {
    return admin("jdbc:oracle:thin:@/" + (databasePath == null ? "" : Paths.get(databasePath).getFileName()));
  }

  /** The H2 session of the user with the password, in the user's schema; the user and schema are made at its first connection. */
  private static Connection session(String url, String user, String password) throws SQLException
  {
    String h2url = database(url)[0];
    org.h2.Driver h2 = new org.h2.Driver();
    try (Connection admin = admin(url))
    {
      prepare(admin, h2url, user, password);
      Properties userProps = new Properties();
      userProps.setProperty("user", user);
      userProps.setProperty("password", password);
      Connection conn;
      try
      {
        // the database is open (as admin), so its settings are in force: the user opens a plain session
        conn = h2.connect(h2url.split(";", 2)[0], userProps);
      }
      catch (SQLException e)
      {
        if (e.getErrorCode() != WRONG_USER_OR_PASSWORD)
        {
          throw e;
        }
        throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
      }
      try (Statement s = conn.createStatement())
      {
        s.execute("SET SCHEMA " + quote(user));
        s.execute("SET SCHEMA_SEARCH_PATH " + quote(user) + ", " + ADMIN);
        // VALUE (NLS_SESSION_PARAMETERS.VALUE), INNER and CURRENT_SCHEMA (aliases), KEY and the date's fields are plain names in Oracle
        s.execute("SET NON_KEYWORDS VALUE, INNER, CURRENT_SCHEMA, KEY, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND");
      }
      return conn;
    }
  }

  /**
   * A proxy session: the session of the proxy user, with the proxy user's password when one is
   * given, else opened for the user by the admin (a stand-in does not keep who may connect through
   * whom): the admin gives the user a password for this one logon and then puts the user's own back.
   */
  static Connection proxy(String url, String user, String password) throws SQLException
  {
    String name = user.startsWith("\"") && user.endsWith("\"") && user.length() > 1 ? user.substring(1, user.length() - 1)
                  : user.toUpperCase(Locale.ROOT);
    if (password != null)
    {
      return session(url, name, password);
    }
    synchronized (DICTIONARY_LOADED)
    {
      try (Connection admin = admin(url); Statement s = admin.createStatement())
      {
        String saved = null;
        try (java.sql.ResultSet rs = s.executeQuery("SCRIPT NODATA NOSETTINGS"))
        {
          while (saved == null && rs.next())
          {
            Matcher m = Pattern.compile("CREATE USER IF NOT EXISTS " + Pattern.quote(quote(name))
                                        + " (SALT '\\w+' HASH '\\w+')").matcher(rs.getString(1));
            saved = m.find() ? m.group(1) : null;
          }
        }
        if (saved == null)
        {
          throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
        }
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        String once = HexFormat.of().formatHex(key);
        s.execute("ALTER USER " + quote(name) + " SET PASSWORD '" + once + "'");
        try
        {
          return session(url, name, once);
        }
        finally
        {
          s.execute("ALTER USER " + quote(name) + " SET " + saved);
        }
      }
    }
  }

  /** The user, its schema and (once per run) the dictionary views. */
  private static void prepare(Connection admin, String h2url, String user, String password) throws SQLException
  {
    try (Statement s = admin.createStatement())
    {
      if (!user.equals(ADMIN))
      {
        if (Users.h2User(admin, user) == null)
        {
          try (java.sql.PreparedStatement create = admin.prepareStatement(
                 "CREATE USER " + quote(user) + " PASSWORD ?" + (user.equals("SYSTEM") ? " ADMIN" : "")))
          {
            create.setString(1, password);
            create.execute();
          }
          catch (SQLException e)
          {
            // the H2 user of that (upper-case) name is another's, whose name as created differs: no such user
            if (e.getErrorCode() != USER_EXISTS)
            {
              throw e;
            }
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
          }
        }
      }
      s.execute("CREATE SCHEMA IF NOT EXISTS " + quote(user) + " AUTHORIZATION " + quote(user));
      synchronized (DICTIONARY_LOADED)
      {
        boolean present;
        try (java.sql.ResultSet rs = s.executeQuery(
               "SELECT COUNT(*) FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = 'SYS' AND TABLE_NAME = 'ALL_OBJECTS'"))
        {
          present = rs.next() && rs.getInt(1) > 0;
        }
        if (DICTIONARY_LOADED.add(h2url) || !present)
        {
          s.execute("CREATE SCHEMA IF NOT EXISTS " + ADMIN + " AUTHORIZATION " + ADMIN);
          s.execute("RUNSCRIPT FROM 'classpath:/oracle/jdbc/stub/dictionary.sql' CHARSET 'UTF-8'");
          OracleSyntax.loadParameters(admin);
        }
      }
    }
  }

  /** The service name or SID of the part after '@': host:port:SID, //host:port/service, a descriptor or a TNS alias. */
  static String serviceName(String address)
  {
    Matcher m = Pattern.compile("(?i)\\((?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\)").matcher(address);
    String name;
    if (m.find())
    {
      name = m.group(1);
    }
    else
    {
      String a = address.startsWith("//") ? address.substring(2) : address;
      int q = a.indexOf('?');
      a = q >= 0 ? a.substring(0, q) : a;
      int slash = a.indexOf('/');
      String[] parts = a.split(":");
      name = slash >= 0 ? a.substring(slash + 1) : parts.length >= 3 ? parts[2] : parts[0];
    }
    name = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
    return name.isEmpty() || name.startsWith(".") ? "xe" : name;
  }

  private static String adminKey(Path keyFile) throws SQLException
  {
    try
    {
      synchronized (DICTIONARY_LOADED)
      {
        if (!Files.exists(keyFile))
        {
          Files.createDirectories(keyFile.getParent());
          byte[] key = new byte[16];
          new SecureRandom().nextBytes(key);
          Files.write(keyFile, HexFormat.of().formatHex(key).getBytes(StandardCharsets.US_ASCII));
        }
        return new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII).trim();
      }
    }
    catch (IOException e)
    {
      throw new SQLException("Cannot read or create " + keyFile, e);
    }
  }

  static String quote(String identifier)
  {
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }
}
