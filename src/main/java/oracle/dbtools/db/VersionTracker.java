package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.util.Logger;

/**
 * The version of the database behind a connection (asked once per connection), and checks of a
 * version against a range.
 */
public class VersionTracker
{
  private static final Map<Connection, Version> s_versions = new WeakHashMap<Connection, Version>();

  protected VersionTracker()
  {
  }

  /**
   * @return the database version, or null when there is no connection or it cannot be asked
   */
  public static Version getDbVersion(ConnectionIdentifier id)
  {
    Connection conn = id != null ? id.getConnection() : null;
    if (conn == null)
    {
      return null;
    }
    synchronized (s_versions)
    {
      Version v = s_versions.get(conn);
      if (v != null)
      {
        return v;
      }
    }
    Version v = readVersion(conn);
    if (v != null)
    {
      synchronized (s_versions)
      {
        s_versions.put(conn, v);
      }
    }
    return v;
  }

  private static Version readVersion(Connection conn)
  {
    if (ConnectionSupport.isOracle(conn))
    {
      try (Statement st = conn.createStatement();
          ResultSet rs = st.executeQuery("select version from product_component_version where product like 'Oracle%'"))
      {
        if (rs.next() && rs.getString(1) != null)
        {
          return new Version(rs.getString(1));
        }
      }
      catch (SQLException e)
      {
        Logger.fine(VersionTracker.class, e);
      }
    }
    try
    {
      DatabaseMetaData md = conn.getMetaData();
      return new Version(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
    }
    catch (SQLException | RuntimeException e)
    {
      Logger.warn(VersionTracker.class, e);
      return null;
    }
  }

  /**
   * @param maxVersion the highest version allowed (null for any); a version that shares its
   *          components ("11.2.0.4" for "11.2") counts as within
   * @param minVersion the lowest version allowed (null for any)
   * @return true when the database version lies in the range (or is not known)
   */
  public static boolean checkVersion(ConnectionIdentifier id, Version maxVersion, Version minVersion)
  {
    Version v = getDbVersion(id);
    return v == null || checkVersion(v, maxVersion, minVersion);
  }

  public static boolean checkVersion(Version version, Version maxVersion, Version minVersion)
  {
    if (version == null)
    {
      return true;
    }
    if (minVersion != null && version.compareTo(minVersion) < 0)
    {
      return false;
    }
    if (maxVersion != null)
    {
      int[] max = maxVersion.toIntArray();
      int[] v = version.toIntArray();
      int n = maxVersion.toCanonicalString().split("\\.").length;
      for (int i = 0; i < n; i++)
      {
        int a = i < v.length ? v[i] : 0;
        int b = i < max.length ? max[i] : 0;
        if (a != b)
        {
          return a < b;
        }
      }
    }
    return true;
  }
}
