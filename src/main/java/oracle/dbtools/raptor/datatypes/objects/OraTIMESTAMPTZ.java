/*
 * Holds a TIMESTAMP WITH TIME ZONE: the instant plus a zone that the user may change while the
 * instant stays the same. A driver value is read through toJdbc as an OffsetDateTime, parsing its
 * text when it is not one. getDatum rebuilds an OffsetDateTime from the stored seconds, nanos and
 * zone.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import oracle.sql.Datum;
import oracle.sql.TIMESTAMPTZ;

/**
 * A TIMESTAMP WITH TIME ZONE value: the instant and the zone it was given in, which the user may
 * change (the instant stays).
 */
public class OraTIMESTAMPTZ extends OraTIMESTAMP
{
  protected OraTIMESTAMPTZ(long timeInMillis, int nanos, TimeZone timeZone)
  {
    super(timeInMillis, nanos, timeZone);
  }

  public static OraTIMESTAMPTZ getInstance()
  {
    return getInstance(TimeZone.getDefault());
  }

  /**
   * @return the current time in the zone
   */
  public static OraTIMESTAMPTZ getInstance(TimeZone timeZone)
  {
    long now = System.currentTimeMillis();
    return new OraTIMESTAMPTZ(now, (int) (now % 1000L) * 1000000, timeZone);
  }

  public static OraTIMESTAMPTZ getInstance(TIMESTAMPTZ timestamp)
  {
    if (timestamp == null)
    {
      // A null timestamp gives the current time in the default zone.
      return getInstance();
    }
    try
    {
      Object value = timestamp.toJdbc();
      OffsetDateTime odt = value instanceof OffsetDateTime ? (OffsetDateTime) value : OffsetDateTime.parse(value.toString());
      Instant instant = odt.toInstant();
      // The zone becomes the value's fixed offset, e.g. +05:30 gives a zone of exactly that
      // offset.
      return new OraTIMESTAMPTZ(instant.toEpochMilli(), instant.getNano(), TimeZone.getTimeZone(odt.getOffset()));
    }
    catch (java.sql.SQLException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public boolean userTimeZoneSupported()
  {
    // Returning true makes setCalendar take the calendar's zone as well as its instant.
    return true;
  }

  public void setTimeZone(TimeZone timeZone)
  {
    setTimeZoneImpl(timeZone);
  }

  @Override
  public Datum getDatum()
  {
    // floorDiv keeps pre-1970 instants right: at -1500 ms it gives second -2, and the nanos add
    // the positive half second.
    Instant instant = Instant.ofEpochSecond(Math.floorDiv(getTimeInMillis(), 1000L), getNanos());
    ZoneId zone = getTimeZone().toZoneId();
    return new TIMESTAMPTZ(OffsetDateTime.ofInstant(instant, zone));
  }
}
