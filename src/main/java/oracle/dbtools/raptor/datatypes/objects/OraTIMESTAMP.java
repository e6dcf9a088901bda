/*
 * Holds a TIMESTAMP as an OraTemporalDatum instant with nanoseconds, shown in the JVM default
 * zone. The factories build it from the clock or from a driver TIMESTAMP, and getDatum converts it
 * back through a JDBC Timestamp.
 */
package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.TimeZone;

import oracle.sql.Datum;
import oracle.sql.TIMESTAMP;

/**
 * A TIMESTAMP value: date, time and fractional seconds (6 digits by default), in the local time
 * zone.
 */
public class OraTIMESTAMP extends OraTemporalDatum
{
  public static final int DEFAULT_FRACTIONAL_PRECISION = 6;

  protected OraTIMESTAMP(long timeInMillis, int nanos, TimeZone timeZone)
  {
    super(timeInMillis, nanos, timeZone, DEFAULT_FRACTIONAL_PRECISION);
  }

  public static OraTIMESTAMP getInstance()
  {
    long now = System.currentTimeMillis();
    // The nanos come from the millisecond part of the clock: at now = 1234 ms, 234 * 1000000 =
    // 234000000.
    return new OraTIMESTAMP(now, (int) (now % 1000L) * 1000000, TimeZone.getDefault());
  }

  public static OraTIMESTAMP getInstance(TIMESTAMP timestamp)
  {
    if (timestamp == null)
    {
      // A null timestamp gives the current time, not an empty value.
      return getInstance();
    }
    Timestamp ts = timestamp.timestampValue();
    return new OraTIMESTAMP(ts.getTime(), ts.getNanos(), TimeZone.getDefault());
  }

  /**
   * @return the value as a JDBC timestamp
   */
  protected Timestamp toTimestamp()
  {
    Timestamp ts = new Timestamp(getTimeInMillis());
    // new Timestamp(millis) keeps only milliseconds. setNanos puts back the full fraction, e.g.
    // 500123456 rather than 500000000.
    ts.setNanos(getNanos());
    return ts;
  }

  @Override
  public Datum getDatum()
  {
    return new TIMESTAMP(toTimestamp());
  }

  @Override
  public boolean nanosSupported()
  {
    // Returning true makes the constructor and setTimeInMillis keep the nanos instead of zeroing
    // them.
    return true;
  }
}
