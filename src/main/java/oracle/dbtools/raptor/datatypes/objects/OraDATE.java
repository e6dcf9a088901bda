/*
 * Builds DATE values from a millisecond moment taken from a DATE datum, a java.util.Date or the
 * clock, handing the superclass the default time zone, and turns them back into a DATE through a
 * Timestamp of those milliseconds.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import oracle.sql.DATE;

/**
 * A DATE value: date and time to the second, in the local time zone.
 */
public class OraDATE extends OraTemporalDatum
{
  protected OraDATE(long timeInMillis)
  {
    super(timeInMillis, 0, TimeZone.getDefault(), 0);
  }

  public static OraDATE getInstance()
  {
    return new OraDATE(System.currentTimeMillis());
  }

  public static OraDATE getInstance(DATE date)
  {
    // A null datum gives the current moment, not a null value.
    return date != null ? new OraDATE(date.timestampValue().getTime()) : getInstance();
  }

  public static OraDATE getInstance(Date date)
  {
    return date != null ? new OraDATE(date.getTime()) : getInstance();
  }

  @Override
  public DATE getDatum()
  {
    return new DATE(new Timestamp(getTimeInMillis()));
  }

  @Override
  public boolean nanosSupported()
  {
    return false;
  }
}
