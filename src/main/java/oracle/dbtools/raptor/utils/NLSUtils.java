package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.text.Format;
import java.text.ParseException;
import java.util.TimeZone;

import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OracleNLSProvider;

/**
 * The NLS settings of a connection, from its NLS provider.
 */
public final class NLSUtils
{
  private NLSUtils()
  {
  }

  private static DefaultNLSProvider provider(Connection conn)
  {
    DefaultNLSProvider p = NLSProvider.getProvider(conn);
    return p != null ? p : new DefaultNLSProvider(conn)
    {
    };
  }

  /**
   * @return the session's date format
   */
  public static String getDateFormat(Connection conn)
  {
    return getDateFormat(conn, FormatType.PREFERRED);
  }

  public static String getDateFormat(Connection conn, FormatType type)
  {
    return provider(conn).getDateFormat(type);
  }

  public static String getTimeStampFormat(Connection conn, FormatType type)
  {
    return provider(conn).getTimeStampFormat(type);
  }

  public static String getTimeStampWithTimeZoneFormat(Connection conn, FormatType type)
  {
    return provider(conn).getTimeStampWithTimeZoneFormat(type);
  }

  /**
   * @return the session's format of a temporal SQL type, or null for another type
   */
  public static Format getFormat(Connection conn, int sqlType) throws ParseException
  {
    return getFormat(conn, sqlType, FormatType.PREFERRED);
  }

  public static Format getFormat(Connection conn, int sqlType, FormatType type) throws ParseException
  {
    return provider(conn).getFormat(sqlType, type);
  }

  public static TimeZone getSessionTimeZone(Connection conn)
  {
    return provider(conn).getSessionTimeZone();
  }

  public static TimeZone getDatabaseTimeZone(Connection conn)
  {
    return provider(conn).getDatabaseTimeZone();
  }

  /**
   * @return the database character set, or null when the database does not tell
   */
  public static String getDBCharset(Connection conn)
  {
    DefaultNLSProvider p = provider(conn);
    return p instanceof OracleNLSProvider ? ((OracleNLSProvider) p).getDBCharset() : null;
  }
}
