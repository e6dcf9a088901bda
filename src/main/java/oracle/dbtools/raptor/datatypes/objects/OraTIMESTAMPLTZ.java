package oracle.dbtools.raptor.datatypes.objects;

import java.sql.Timestamp;
import java.util.TimeZone;

import oracle.sql.Datum;
import oracle.sql.TIMESTAMPLTZ;

/**
 * A TIMESTAMP WITH LOCAL TIME ZONE value: stored in the database's time zone, shown in the
 * session's.
 */
public class OraTIMESTAMPLTZ extends OraTIMESTAMP
{
  private final TimeZone m_databaseTimeZone;

  protected OraTIMESTAMPLTZ(long timeInMillis, int nanos, TimeZone databaseTimeZone)
  {
    super(timeInMillis, nanos, databaseTimeZone);
    m_databaseTimeZone = databaseTimeZone != null ? databaseTimeZone : TimeZone.getDefault();
  }

  public static OraTIMESTAMPLTZ getInstance()
  {
    return getInstance(TimeZone.getDefault());
  }

  /**
   * @return the current time, stored in the database time zone
   */
  public static OraTIMESTAMPLTZ getInstance(TimeZone databaseTimeZone)
  {
    long now = System.currentTimeMillis();
    return new OraTIMESTAMPLTZ(now, (int) (now % 1000L) * 1000000, databaseTimeZone);
  }

  /**
   * @param timestamp the stored value, a local date-time in the database time zone
   */
  public static OraTIMESTAMPLTZ getInstance(TIMESTAMPLTZ timestamp, TimeZone databaseTimeZone)
  {
    if (timestamp == null)
    {
      return getInstance(databaseTimeZone);
    }
    try
    {
      Timestamp ts = (Timestamp) timestamp.toJdbc();
      TimeZone dbZone = databaseTimeZone != null ? databaseTimeZone : TimeZone.getDefault();
      // The JDBC timestamp reads the stored wall time in the JVM zone; move it to the database zone.
      long millis = ts.getTime() + TimeZone.getDefault().getOffset(ts.getTime()) - dbZone.getOffset(ts.getTime());
      return new OraTIMESTAMPLTZ(millis, ts.getNanos(), dbZone);
    }
    catch (java.sql.SQLException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * The value is shown in the session time zone.
   */
  public void setSessionTimeZone(TimeZone sessionTimeZone)
  {
    setTimeZoneImpl(sessionTimeZone);
  }

  /**
   * @return the value as the wall time of the database time zone
   */
  @Override
  public Datum getDatum()
  {
    long millis = getTimeInMillis();
    Timestamp ts = new Timestamp(millis + m_databaseTimeZone.getOffset(millis) - TimeZone.getDefault().getOffset(millis));
    ts.setNanos(getNanos());
    return new TIMESTAMPLTZ(ts);
  }
}
