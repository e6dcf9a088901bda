/*
 * Turns TIMESTAMP WITH TIME ZONE values into text and back, keeping each value's own offset or
 * zone where it has one. formatObject first unwraps a TIMESTAMPTZ to its JDBC object. An
 * OffsetDateTime is formatted with its offset and a ZonedDateTime with its zone. Any other value
 * is converted through OraDATEFormat.toLocalDateTime and formatted in the session zone.
 * parseObject reads text in the session zone and returns a TIMESTAMPTZ built from the parsed
 * instant's offset.
 */
package oracle.dbtools.raptor.nls;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.TIMESTAMPTZ;

/**
 * Formats and parses TIMESTAMP WITH TIME ZONE values with an Oracle format model (for example
 * "DD-MON-RR HH.MI.SSXFF AM TZR"). Text without a zone is read in the session's zone.
 */
public class OraTIMESTAMPTZFormat extends OraDateTimeFormat
{
  private static final long serialVersionUID = 1L;

  private final ZoneId m_sessionZone;

  public OraTIMESTAMPTZFormat(String pattern, OraLocaleInfo locale) throws ParseException
  {
    this(pattern, locale, null);
  }

  public OraTIMESTAMPTZFormat(String pattern, OraLocaleInfo locale, java.util.TimeZone sessionZone)
      throws ParseException
  {
    super(pattern, locale);
    // Without a session zone the JVM default zone is used, so zoneless text is then read as JVM
    // local time.
    m_sessionZone = sessionZone != null ? sessionZone.toZoneId() : ZoneId.systemDefault();
  }

  public String format(TIMESTAMPTZ value)
  {
    return formatObject(value);
  }

  @Override
  protected String formatObject(Object obj)
  {
    Object v = obj;
    if (v instanceof TIMESTAMPTZ)
    {
      try
      {
        v = ((TIMESTAMPTZ) v).toJdbc();
      }
      catch (SQLException e)
      {
        // A value whose JDBC conversion fails prints as an empty string instead of raising.
        return "";
      }
    }
    // The OffsetDateTime case is checked before the ZonedDateTime case, and each keeps the zone it
    // carries, so the session zone applies only to the fallback.
    if (v instanceof OffsetDateTime)
    {
      OffsetDateTime o = (OffsetDateTime) v;
      return formatDateTime(o.toLocalDateTime(), o.getOffset());
    }
    if (v instanceof ZonedDateTime)
    {
      ZonedDateTime z = (ZonedDateTime) v;
      return formatDateTime(z.toLocalDateTime(), z.getZone());
    }
    java.time.LocalDateTime t = OraDATEFormat.toLocalDateTime(v);
    return t != null ? formatDateTime(t, m_sessionZone) : "";
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    ZonedDateTime z = parseDateTime(source, pos, m_sessionZone);
    // toOffsetDateTime keeps the offset in effect at that instant but not a region name, so
    // "Europe/Paris" becomes, for example, +01:00.
    return z != null ? new TIMESTAMPTZ(z.toOffsetDateTime()) : null;
  }
}
