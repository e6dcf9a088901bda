package oracle.dbtools.raptor.datatypes.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import oracle.sql.Datum;

/**
 * An editable date-time value of one of the database's temporal types: an instant (seconds plus
 * fractional nanoseconds) shown in a time zone. Each change is announced to property change
 * listeners as "TIME" (new value: the time in milliseconds), "NANOS", "TIMEZONE",
 * "FRACTIONALPRECISION" or "PRECISION".
 */
public abstract class OraTemporalDatum implements Cloneable
{
  /**
   * How much of the value is shown: the date only, to the second, or with fractional seconds.
   */
  public enum Precision
  {
    DATE, SECOND, NANOSECOND
  }

  private long m_seconds;
  private int m_nanos;
  private TimeZone m_timeZone;
  private int m_fractionalPrecision;
  private Precision m_precision;
  private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

  protected OraTemporalDatum(long timeInMillis, int nanos, TimeZone timeZone, int fractionalPrecision)
  {
    m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    m_fractionalPrecision = fractionalPrecision;
    m_seconds = Math.floorDiv(timeInMillis, 1000L);
    m_nanos = nanosSupported() ? nanos : 0;
  }

  /**
   * @return the value as the database type (e.g. oracle.sql.DATE)
   */
  public abstract Datum getDatum();

  /**
   * @return whether the type holds fractional seconds
   */
  public abstract boolean nanosSupported();

  /**
   * @return whether the user may choose the value's time zone
   */
  public boolean userTimeZoneSupported()
  {
    return false;
  }

  /**
   * @return a Gregorian calendar in the zone and locale, the defaults for null
   */
  public static GregorianCalendar getGregorianInstance(TimeZone timeZone, Locale locale)
  {
    return new GregorianCalendar(timeZone != null ? timeZone : TimeZone.getDefault(), locale != null ? locale : Locale.getDefault());
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_pcs.removePropertyChangeListener(listener);
  }

  public long getTimeInMillis()
  {
    return m_seconds * 1000L + m_nanos / 1000000;
  }

  public Date getTime()
  {
    return new Date(getTimeInMillis());
  }

  public int getNanos()
  {
    return m_nanos;
  }

  public TimeZone getTimeZone()
  {
    return m_timeZone;
  }

  public int getFractionalPrecision()
  {
    return m_fractionalPrecision;
  }

  public void setFractionalPrecision(int precision)
  {
    int old = m_fractionalPrecision;
    m_fractionalPrecision = precision;
    m_pcs.firePropertyChange("FRACTIONALPRECISION", old, precision);
  }

  /**
   * @return the precision set, else SECOND, or NANOSECOND for a type with fractional seconds
   */
  public Precision getPrecision()
  {
    if (m_precision != null)
    {
      return m_precision;
    }
    return nanosSupported() && m_fractionalPrecision > 0 ? Precision.NANOSECOND : Precision.SECOND;
  }

  public void setPrecision(Precision precision)
  {
    Precision old = getPrecision();
    m_precision = precision;
    m_pcs.firePropertyChange("PRECISION", old, precision);
  }

  /**
   * Sets the instant; the nanoseconds replace the fraction of the second (ignored by a type
   * without fractional seconds).
   */
  public void setTimeInMillis(long timeInMillis, int nanos)
  {
    long oldTime = getTimeInMillis();
    int oldNanos = m_nanos;
    m_seconds = Math.floorDiv(timeInMillis, 1000L);
    m_nanos = nanosSupported() ? nanos : 0;
    m_pcs.firePropertyChange("NANOS", oldNanos, m_nanos);
    m_pcs.firePropertyChange("TIME", oldTime, getTimeInMillis());
  }

  public void setTime(Date date)
  {
    int nanos = date instanceof java.sql.Timestamp ? ((java.sql.Timestamp) date).getNanos() : (int) Math.floorMod(date.getTime(), 1000L) * 1000000;
    setTimeInMillis(date.getTime(), nanos);
  }

  public void setNanos(int nanos)
  {
    setTimeInMillis(m_seconds * 1000L, nanos);
  }

  public void setNow()
  {
    long now = System.currentTimeMillis();
    setTimeInMillis(now, (int) (now % 1000L) * 1000000);
  }

  /**
   * Fills the calendar with the value, in the value's time zone.
   *
   * @return the calendar
   */
  public <C extends Calendar> C getCalendar(C calendar)
  {
    calendar.setTimeZone(m_timeZone);
    calendar.setTimeInMillis(getTimeInMillis());
    return calendar;
  }

  /**
   * Takes the instant of the calendar, and its zone when the user may choose one.
   */
  public void setCalendar(Calendar calendar)
  {
    if (userTimeZoneSupported())
    {
      setTimeZoneImpl(calendar.getTimeZone());
    }
    // The calendar holds milliseconds; the finer part of the fraction is kept.
    setTimeInMillis(calendar.getTimeInMillis(), (int) Math.floorMod(calendar.getTimeInMillis(), 1000L) * 1000000 + m_nanos % 1000000);
  }

  protected void setTimeZoneImpl(TimeZone timeZone)
  {
    TimeZone old = m_timeZone;
    m_timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    m_pcs.firePropertyChange("TIMEZONE", old, m_timeZone);
  }

  /**
   * Takes over the value, zone and precision of another datum.
   */
  public void replicate(OraTemporalDatum other)
  {
    if (other == null)
    {
      return;
    }
    if (m_fractionalPrecision != other.m_fractionalPrecision)
    {
      setFractionalPrecision(other.m_fractionalPrecision);
    }
    if (m_precision != other.m_precision)
    {
      setPrecision(other.m_precision);
    }
    if (!m_timeZone.equals(other.m_timeZone))
    {
      setTimeZoneImpl(other.m_timeZone);
    }
    setTimeInMillis(other.m_seconds * 1000L, other.m_nanos);
  }

  public void setValue(OraTemporalDatum other)
  {
    replicate(other);
  }

  @Override
  public Object clone()
  {
    try
    {
      OraTemporalDatum copy = (OraTemporalDatum) super.clone();
      copy.m_pcs = new PropertyChangeSupport(copy);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString()
  {
    Datum datum = getDatum();
    return datum != null ? datum.toString() : "";
  }
}
