/*
 * Holds a connection weakly, together with the user's NLS settings and a cache of format objects
 * built from them. getSessionParameter answers session parameters from those settings and can be
 * overridden. The pattern getters fall back to the generic patterns when GENERIC is asked for or
 * no setting exists. Each format getter builds its format once per pattern and caches it;
 * initConnection empties that cache so that settings given to updateDefaults reach later formats.
 * format chooses a format or conversion by the value's class.
 */
package oracle.dbtools.raptor.nls;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Format;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * Formats the values of a connection for display by the user's NLS settings (the "NLS_*" keys of
 * the preferences: NLS_DATE_FORM, NLS_TS_FORM, NLS_TS_TZ_FORM, NLS_DEC_SEP, ...). A database
 * without NLS support keeps these settings on the client side; see {@link OracleNLSProvider} for
 * one that applies them to the session.
 */
public abstract class DefaultNLSProvider
{
  public static final String GENERIC_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";
  public static final String GENERIC_TIMESTAMP_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF";
  public static final String GENERIC_TIMESTAMP_TZ_FORMAT = "YYYY-MM-DD HH24:MI:SS.FF TZR";

  /**
   * Held weakly so this provider does not keep the connection reachable; getConnection returns
   * null once it has been collected.
   */
  private final WeakReference<Connection> m_conn;
  /**
   * The user's settings as merged by updateDefaults: a later call overwrites the keys it repeats
   * and keeps the others.
   */
  private final Map<String, String> m_defaults = new HashMap<String, String>();
  /**
   * Built formats keyed by a type letter plus the pattern, so "DYYYY-MM-DD" and "TYYYY-MM-DD" stay
   * apart for one pattern.
   */
  private final Map<String, Format> m_formats = new HashMap<String, Format>();

  protected DefaultNLSProvider(Connection conn)
  {
    m_conn = new WeakReference<Connection>(conn);
  }

  public Connection getConnection()
  {
    return m_conn.get();
  }

  /**
   * Takes the user's NLS settings (they apply from the next {@link #initConnection()}).
   */
  public synchronized void updateDefaults(Map<String, String> settings)
  {
    // A null map leaves the settings as they are.
    if (settings != null)
    {
      m_defaults.putAll(settings);
    }
  }

  /**
   * @return a user's NLS setting, or null
   */
  protected synchronized String getDefault(String key)
  {
    return m_defaults.get(key);
  }

  /**
   * Makes the settings take effect: the formats are made anew from them.
   */
  public synchronized void initConnection()
  {
    // Each format getter builds its entry again on next use, reading the settings, locale and
    // zones current at that time.
    m_formats.clear();
  }

  /**
   * @return the session's value of an NLS parameter (here from the user's settings), or null
   */
  protected String getSessionParameter(String name)
  {
    switch (name)
    {
    case "NLS_DATE_FORMAT":
      return getDefault("NLS_DATE_FORM");
    case "NLS_TIMESTAMP_FORMAT":
      return getDefault("NLS_TS_FORM");
    case "NLS_TIMESTAMP_TZ_FORMAT":
      return getDefault("NLS_TS_TZ_FORM");
    case "NLS_NUMERIC_CHARACTERS":
      // Both separators are needed: decimal "," and group "." give ",.", whose first character
      // getDecimalSeparator uses; either one missing gives null.
      String dec = getDefault("NLS_DEC_SEP");
      String grp = getDefault("NLS_GRP_SEP");
      return dec != null && grp != null ? dec + grp : null;
    case "NLS_LANGUAGE":
      return getDefault("NLS_LANG");
    case "NLS_TERRITORY":
      return getDefault("NLS_TERR");
    case "NLS_DATE_LANGUAGE":
      return getDefault("NLS_DATE_LANG");
    default:
      return null;
    }
  }

  public String getDateFormat(FormatType type)
  {
    // Only PREFERRED consults the session; GENERIC, or an unset parameter, yields the fixed
    // pattern.
    String f = type == FormatType.PREFERRED ? getSessionParameter("NLS_DATE_FORMAT") : null;
    return f != null ? f : GENERIC_DATE_FORMAT;
  }

  public String getTimeStampFormat(FormatType type)
  {
    String f = type == FormatType.PREFERRED ? getSessionParameter("NLS_TIMESTAMP_FORMAT") : null;
    return f != null ? f : GENERIC_TIMESTAMP_FORMAT;
  }

  public String getTimeStampWithTimeZoneFormat(FormatType type)
  {
    String f = type == FormatType.PREFERRED ? getSessionParameter("NLS_TIMESTAMP_TZ_FORMAT") : null;
    return f != null ? f : GENERIC_TIMESTAMP_TZ_FORMAT;
  }

  public TimeZone getSessionTimeZone()
  {
    // Uses the JVM's default zone; a subclass can answer from the session instead.
    return TimeZone.getDefault();
  }

  public TimeZone getDatabaseTimeZone()
  {
    return TimeZone.getDefault();
  }

  /**
   * @return the locale of the date language (month and day names)
   */
  protected OraLocaleInfo getDateLocale()
  {
    // Without a date language the JVM's default locale is used; the territory passed may be null.
    String lang = getSessionParameter("NLS_DATE_LANGUAGE");
    return lang != null ? OraLocaleInfo.getInstance(lang, getSessionParameter("NLS_TERRITORY"))
        : OraLocaleInfo.getInstance(Locale.getDefault());
  }

  public char getDecimalSeparator()
  {
    String nc = getSessionParameter("NLS_NUMERIC_CHARACTERS");
    // Falls back to "." when no numeric characters are set or the value is empty.
    return nc != null && nc.length() > 0 ? nc.charAt(0) : '.';
  }

  public OraDATEFormat getOraDATEFormat() throws ParseException
  {
    return getOraDATEFormat(getDateFormat(FormatType.PREFERRED));
  }

  public synchronized OraDATEFormat getOraDATEFormat(String pattern) throws ParseException
  {
    // The prefix letter keeps the four format kinds apart in the one cache.
    String key = "D" + pattern;
    Format f = m_formats.get(key);
    if (f == null)
    {
      // The date locale is read only here, when the format is first built, so a changed date
      // language takes effect after initConnection.
      f = new OraDATEFormat(pattern, getDateLocale());
      m_formats.put(key, f);
    }
    return (OraDATEFormat) f;
  }

  public OraTIMESTAMPFormat getOraTIMESTAMPFormat() throws ParseException
  {
    return getOraTIMESTAMPFormat(getTimeStampFormat(FormatType.PREFERRED));
  }

  public synchronized OraTIMESTAMPFormat getOraTIMESTAMPFormat(String pattern) throws ParseException
  {
    String key = "T" + pattern;
    Format f = m_formats.get(key);
    if (f == null)
    {
      f = new OraTIMESTAMPFormat(pattern, getDateLocale());
      m_formats.put(key, f);
    }
    return (OraTIMESTAMPFormat) f;
  }

  public OraTIMESTAMPTZFormat getOraTIMESTAMPTZFormat() throws ParseException
  {
    return getOraTIMESTAMPTZFormat(getTimeStampWithTimeZoneFormat(FormatType.PREFERRED));
  }

  public synchronized OraTIMESTAMPTZFormat getOraTIMESTAMPTZFormat(String pattern) throws ParseException
  {
    String key = "Z" + pattern;
    Format f = m_formats.get(key);
    if (f == null)
    {
      // The session zone is captured when the format is built and kept with the cached entry.
      f = new OraTIMESTAMPTZFormat(pattern, getDateLocale(), getSessionTimeZone());
      m_formats.put(key, f);
    }
    return (OraTIMESTAMPTZFormat) f;
  }

  public OraTIMESTAMPLTZFormat getOraTIMESTAMPLTZFormat() throws ParseException
  {
    // LTZ values use the plain timestamp pattern, not the one with a zone region.
    return getOraTIMESTAMPLTZFormat(getTimeStampFormat(FormatType.PREFERRED));
  }

  public synchronized OraTIMESTAMPLTZFormat getOraTIMESTAMPLTZFormat(String pattern) throws ParseException
  {
    String key = "L" + pattern;
    Format f = m_formats.get(key);
    if (f == null)
    {
      // Both the database and the session zone are passed and fixed with the cached entry.
      f = new OraTIMESTAMPLTZFormat(pattern, getDateLocale(), getDatabaseTimeZone(), getSessionTimeZone());
      m_formats.put(key, f);
    }
    return (OraTIMESTAMPLTZFormat) f;
  }

  /**
   * @return the format of a temporal SQL type in the session's (or the generic) format, or null
   *         for another type
   */
  public Format getFormat(int sqlType, FormatType type) throws ParseException
  {
    // TIME shares the timestamp format; the DataType constants cover the driver's own type codes.
    switch (sqlType)
    {
    case java.sql.Types.DATE:
      return getOraDATEFormat(getDateFormat(type));
    case java.sql.Types.TIMESTAMP:
    case java.sql.Types.TIME:
      return getOraTIMESTAMPFormat(getTimeStampFormat(type));
    case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
    case DataType.TIMESTAMPTZ: // TIMESTAMP WITH TIME ZONE of the database's driver
      return getOraTIMESTAMPTZFormat(getTimeStampWithTimeZoneFormat(type));
    case DataType.TIMESTAMPLTZ: // TIMESTAMP WITH LOCAL TIME ZONE
      return getOraTIMESTAMPLTZFormat(getTimeStampFormat(type));
    default:
      return null;
    }
  }

  /**
   * @return the value as text for the user (empty for null)
   */
  public String format(Object value)
  {
    if (value == null)
    {
      return "";
    }
    try
    {
      // Order matters: java.sql.Timestamp is tested before java.util.Date, its superclass, which
      // would otherwise format it as a DATE without the fraction.
      if (value instanceof DATE)
      {
        return getOraDATEFormat().format(value);
      }
      if (value instanceof TIMESTAMPTZ || value instanceof java.time.OffsetDateTime
          || value instanceof java.time.ZonedDateTime)
      {
        return getOraTIMESTAMPTZFormat().format(value);
      }
      if (value instanceof TIMESTAMPLTZ)
      {
        return getOraTIMESTAMPLTZFormat().format(value);
      }
      if (value instanceof TIMESTAMP || value instanceof java.sql.Timestamp || value instanceof java.time.LocalDateTime)
      {
        return getOraTIMESTAMPFormat().format(value);
      }
      if (value instanceof java.util.Date)
      {
        return getOraDATEFormat().format(value);
      }
      if (value instanceof BigDecimal)
      {
        // toPlainString avoids exponent notation, so 1E+3 is written 1000 before the decimal point
        // is swapped.
        return number(((BigDecimal) value).toPlainString());
      }
      if (value instanceof Number)
      {
        return number(value.toString());
      }
      if (value instanceof Clob)
      {
        Clob c = (Clob) value;
        // Reads from position 1, the first in JDBC, at most Integer.MAX_VALUE characters.
        return c.getSubString(1, (int) Math.min(Integer.MAX_VALUE, c.length()));
      }
      if (value instanceof Blob)
      {
        return "(BLOB)";
      }
      // Each byte becomes two upper-case hex digits: {10, -1} gives "0AFF".
      if (value instanceof byte[])
      {
        StringBuilder sb = new StringBuilder();
        for (byte b : (byte[]) value)
        {
          sb.append(String.format("%02X", b));
        }
        return sb.toString();
      }
      if (value instanceof Datum)
      {
        String s = ((Datum) value).stringValue();
        return s != null ? s : "";
      }
    }
    catch (ParseException | SQLException e)
    {
      // A format or LOB read failure falls back to the value's own text instead of passing the
      // exception on.
      return value.toString();
    }
    // Values of no listed type, such as strings, use their own text.
    return value.toString();
  }

  private String number(String plain)
  {
    char dec = getDecimalSeparator();
    // No grouping is applied; with separator "," the text "3.5" becomes "3,5".
    return dec == '.' ? plain : plain.replace('.', dec);
  }
}
