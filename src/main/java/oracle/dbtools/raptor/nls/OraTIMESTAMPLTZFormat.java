package oracle.dbtools.raptor.nls;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMPLTZ;

/**
 * Formats and parses TIMESTAMP WITH LOCAL TIME ZONE values with an Oracle format model. Values
 * are shown in the session's time zone; text is read in the session's zone. (The database keeps
 * them in its own zone, but they reach Java as instants, so that zone is not needed here.)
 */
public class OraTIMESTAMPLTZFormat extends OraDateTimeFormat
{
  private static final long serialVersionUID = 1L;

  private final ZoneId m_sessionZone;

  public OraTIMESTAMPLTZFormat(String pattern, OraLocaleInfo locale, TimeZone dbZone, TimeZone sessionZone)
      throws ParseException
  {
    super(pattern, locale);
    m_sessionZone = sessionZone != null ? sessionZone.toZoneId() : ZoneId.systemDefault();
  }

  public String format(TIMESTAMPLTZ value)
  {
    return formatObject(value);
  }

  @Override
  protected String formatObject(Object obj)
  {
    Object v = obj;
    if (v instanceof TIMESTAMPLTZ)
    {
      try
      {
        v = ((TIMESTAMPLTZ) v).toJdbc();
      }
      catch (SQLException e)
      {
        return "";
      }
    }
    if (v instanceof Timestamp)
    {
      ZonedDateTime z = ((Timestamp) v).toInstant().atZone(m_sessionZone);
      return formatDateTime(z.toLocalDateTime(), m_sessionZone);
    }
    java.time.LocalDateTime t = OraDATEFormat.toLocalDateTime(v);
    return t != null ? formatDateTime(t, m_sessionZone) : "";
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    ZonedDateTime z = parseDateTime(source, pos, m_sessionZone);
    return z != null ? new TIMESTAMPLTZ(Timestamp.from(z.toInstant())) : null;
  }
}
