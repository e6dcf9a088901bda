/*
 * Brings an Oracle session in line with the user's NLS preferences and answers NLS questions from
 * the session itself. initConnection pushes each preference through dbms_session.set_nls. It then
 * drops the cached copy of NLS_SESSION_PARAMETERS, so the next getSessionParameter call reads it
 * again. session() loads that cache lazily under the object's lock, and names it lacks fall back
 * to the parent provider. Time zones and the database character set are queried afresh on each
 * call, and zone strings are turned into TimeZone objects by getTimeZone.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.util.Logger;

/**
 * The NLS provider of an Oracle session: {@link #initConnection()} applies the user's NLS
 * settings to the session (unless NLS_SKIP is set), and formats follow the session's parameters
 * as the database reports them (NLS_SESSION_PARAMETERS).
 */
public class OracleNLSProvider extends DefaultNLSProvider
{
  /** The preference keys and the session parameters they set, in the order they are set. */
  private static final Map<String, String> PARAMETERS = new LinkedHashMap<String, String>();
  static
  {
    // The LinkedHashMap keeps insertion order, which is the order of the set_nls calls, so
    // language and territory are set before the date, number and currency settings.
    PARAMETERS.put("NLS_LANG", "NLS_LANGUAGE");
    PARAMETERS.put("NLS_TERR", "NLS_TERRITORY");
    PARAMETERS.put("NLS_SORT", "NLS_SORT");
    PARAMETERS.put("NLS_COMP", "NLS_COMP");
    PARAMETERS.put("NLS_DATE_LANG", "NLS_DATE_LANGUAGE");
    PARAMETERS.put("NLS_DATE_FORM", "NLS_DATE_FORMAT");
    PARAMETERS.put("NLS_TS_FORM", "NLS_TIMESTAMP_FORMAT");
    PARAMETERS.put("NLS_TS_TZ_FORM", "NLS_TIMESTAMP_TZ_FORMAT");
    PARAMETERS.put("NLS_CURR", "NLS_CURRENCY");
    PARAMETERS.put("NLS_ISO_CURR", "NLS_ISO_CURRENCY");
    PARAMETERS.put("NLS_LENGTH", "NLS_LENGTH_SEMANTICS");
  }

  private Map<String, String> m_session;

  public OracleNLSProvider(Connection conn)
  {
    super(conn);
  }

  /**
   * Sets the user's NLS settings in the session, then reads the session's parameters again.
   */
  @Override
  public void initConnection()
  {
    // Boolean.parseBoolean is true only for "true" (case ignored), so a missing or other NLS_SKIP
    // value still applies the preferences.
    if (!Boolean.parseBoolean(getDefault("NLS_SKIP")))
    {
      DBUtil util = DBUtil.getInstance(getConnection());
      // Errors are not raised, so one failing parameter does not stop the rest; set() logs a
      // warning for it.
      util.setRaiseError(false);
      for (Map.Entry<String, String> e : PARAMETERS.entrySet())
      {
        set(util, e.getValue(), getDefault(e.getKey()));
      }
      String dec = getDefault("NLS_DEC_SEP");
      String grp = getDefault("NLS_GRP_SEP");
      // Both separators are required because NLS_NUMERIC_CHARACTERS takes the decimal character
      // followed by the group character. For example, "," and "." give ",.".
      if (dec != null && grp != null && dec.length() > 0 && grp.length() > 0)
      {
        set(util, "NLS_NUMERIC_CHARACTERS", dec + grp);
      }
    }
    synchronized (this)
    {
      // The cache is cleared after the set_nls calls so the next lookup sees the new values.
      // Clearing it under the same lock as session() keeps a concurrent load from being lost
      // half-way.
      m_session = null;
    }
    super.initConnection();
  }

  private static void set(DBUtil util, String parameter, String value)
  {
    // A missing or empty preference is skipped, so the session keeps its current value for that
    // parameter.
    if (value == null || value.length() == 0)
    {
      return;
    }
    Map<String, Object> binds = new HashMap<String, Object>();
    binds.put("PARAM", parameter);
    // The value is passed as a quoted literal with embedded quotes doubled, so O'Brien becomes
    // 'O''Brien'.
    binds.put("VALUE", "'" + value.replace("'", "''") + "'");
    if (!util.execute("begin dbms_session.set_nls(:PARAM, :VALUE); end;", binds))
    {
      Logger.warn(OracleNLSProvider.class, parameter + ": " + util.getLastException());
    }
  }

  private synchronized Map<String, String> session()
  {
    // The map is loaded once per reset. If the query fails, whatever rows were read, possibly
    // none, stay cached until the next initConnection.
    if (m_session == null)
    {
      Map<String, String> m = new HashMap<String, String>();
      DBUtil util = DBUtil.getInstance(getConnection());
      util.setRaiseError(false);
      // rs can be null because errors are not raised; the loop condition guards against that.
      ResultSet rs = util.executeQuery("select parameter, value from nls_session_parameters", Collections.emptyList());
      try
      {
        while (rs != null && rs.next())
        {
          m.put(rs.getString(1), rs.getString(2));
        }
      }
      catch (SQLException e)
      {
        Logger.warn(OracleNLSProvider.class, e);
      }
      finally
      {
        DBUtil.closeResultSet(rs);
      }
      m_session = m;
    }
    return m_session;
  }

  @Override
  protected String getSessionParameter(String name)
  {
    String v = session().get(name);
    // A name the session did not report, or one whose value is null, is answered by the parent
    // provider.
    return v != null ? v : super.getSessionParameter(name);
  }

  private String oneValue(String sql, String parameter)
  {
    DBUtil util = DBUtil.getInstance(getConnection());
    util.setRaiseError(false);
    if (parameter == null)
    {
      // A null parameter means the SQL has no bind variables and is run as it is.
      return util.executeReturnOneCol(sql);
    }
    Map<String, Object> binds = new HashMap<String, Object>();
    binds.put("PARAM", parameter);
    return util.executeReturnOneCol(sql, binds);
  }

  public String getDBCharset()
  {
    return oneValue("select value from nls_database_parameters where parameter = :PARAM", "NLS_CHARACTERSET");
  }

  public String getDBLanguage()
  {
    return getSessionParameter("NLS_LANGUAGE");
  }

  public String getDBDateLanguage()
  {
    return getSessionParameter("NLS_DATE_LANGUAGE");
  }

  public String getDBTerritory()
  {
    return getSessionParameter("NLS_TERRITORY");
  }

  /**
   * @return the database's time zone as the database writes it ("+00:00", "Europe/Paris")
   */
  public String getDBTimeZone()
  {
    return oneValue("select dbtimezone from dual", null);
  }

  /**
   * @return the zone of a name or offset as the database writes it; the JVM's zone when there is
   *         none
   */
  public TimeZone getTimeZone(String zone)
  {
    // A null or blank zone falls back to the JVM default zone.
    if (zone == null || zone.trim().length() == 0)
    {
      return TimeZone.getDefault();
    }
    String z = zone.trim();
    if (z.startsWith("+") || z.startsWith("-"))
    {
      // Offsets such as "+02:00" become "GMT+02:00", a form TimeZone.getTimeZone accepts. Region
      // names pass unchanged, and an ID TimeZone does not know yields GMT.
      z = "GMT" + z;
    }
    return TimeZone.getTimeZone(z);
  }

  @Override
  public TimeZone getSessionTimeZone()
  {
    // The session zone is queried on each call, not cached, so it reflects the session's zone at
    // the time of the call.
    return getTimeZone(oneValue("select sessiontimezone from dual", null));
  }

  @Override
  public TimeZone getDatabaseTimeZone()
  {
    return getTimeZone(getDBTimeZone());
  }
}
