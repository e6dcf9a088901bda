/*
 * Writes DATE and other date-time values as text through the shared token formatter, and reads
 * text back into a DATE. formatObject reduces any supported value to a LocalDateTime and drops the
 * nanoseconds. parseObject discards both the fraction and any parsed zone. toLocalDateTime is
 * package-visible.
 */
package oracle.dbtools.raptor.nls;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import oracle.i18n.util.OraLocaleInfo;
import oracle.sql.DATE;
import oracle.sql.Datum;

/**
 * Formats and parses DATE values with an Oracle format model (for example "DD-MON-RR").
 */
public class OraDATEFormat extends OraDateTimeFormat
{
  private static final long serialVersionUID = 1L;

  public OraDATEFormat(String pattern, OraLocaleInfo locale) throws ParseException
  {
    super(pattern, locale);
  }

  public String format(DATE value)
  {
    return formatObject(value);
  }

  @Override
  protected String formatObject(Object obj)
  {
    LocalDateTime t = toLocalDateTime(obj);
    // A value that cannot be converted formats as empty text; the null zone makes zone elements
    // use the system zone.
    return t != null ? formatDateTime(t.withNano(0), null) : "";
  }

  /**
   * @return the date-time of a DATE, TIMESTAMP, JDBC or java.time value, or null
   */
  static LocalDateTime toLocalDateTime(Object obj)
  {
    Object v = obj;
    // Driver Datums are first turned into their JDBC object so the checks below can see a
    // Timestamp or Date; a failed conversion gives null.
    if (v instanceof Datum)
    {
      try
      {
        v = ((Datum) v).toJdbc();
      }
      catch (SQLException e)
      {
        return null;
      }
    }
    if (v instanceof Timestamp)
    {
      return ((Timestamp) v).toLocalDateTime();
    }
    // Timestamp and java.sql.Date are tested before their superclass java.util.Date; a
    // java.sql.Date starts at midnight.
    if (v instanceof java.sql.Date)
    {
      return ((java.sql.Date) v).toLocalDate().atStartOfDay();
    }
    if (v instanceof java.util.Date)
    {
      return new Timestamp(((java.util.Date) v).getTime()).toLocalDateTime();
    }
    if (v instanceof LocalDateTime)
    {
      return (LocalDateTime) v;
    }
    if (v instanceof java.time.OffsetDateTime)
    {
      return ((java.time.OffsetDateTime) v).toLocalDateTime();
    }
    if (v instanceof ZonedDateTime)
    {
      return ((ZonedDateTime) v).toLocalDateTime();
    }
    return null;
  }

  @Override
  public Object parseObject(String source, ParsePosition pos)
  {
    ZonedDateTime z = parseDateTime(source, pos, null);
    // No default zone is passed, and only the local date-time is kept, cut to whole seconds.
    return z != null ? new DATE(Timestamp.valueOf(z.toLocalDateTime().withNano(0))) : null;
  }
}
