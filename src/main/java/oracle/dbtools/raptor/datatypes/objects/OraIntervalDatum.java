package oracle.dbtools.raptor.datatypes.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.sql.Datum;

/**
 * An editable interval value: a sign and the fields of its type (years and months, or days,
 * hours, minutes, seconds and fractional seconds). The fields are read and set by ordinal, as the
 * metadata lists them; ordinal 0 is the sign (1 or -1), ordinal 1 the leading field. Each change
 * is announced to property change listeners under the field's name, or as "LEADINGPRECISION" and
 * "FRACTIONALPRECISION".
 */
public abstract class OraIntervalDatum implements Cloneable
{
  /**
   * An interval field with its range (-1 for none) and the digits it shows (-1 for as many as the
   * precision gives).
   */
  public enum Field
  {
    SIGN(-1, 1, 1, 1),
    YEARS(0, -1, 1, -1),
    MONTHS(0, 11, 2, 2),
    DAYS(0, -1, 1, -1),
    HOURS(0, 23, 2, 2),
    MINUTES(0, 59, 2, 2),
    SECONDS(0, 59, 2, 2),
    NANOS(0, 999999999, -1, 9);

    private final int m_min;
    private final int m_max;
    private final int m_minDisplay;
    private final int m_maxDisplay;

    Field(int min, int max, int minDisplay, int maxDisplay)
    {
      m_min = min;
      m_max = max;
      m_minDisplay = minDisplay;
      m_maxDisplay = maxDisplay;
    }

    public int getMinValue()
    {
      return m_min;
    }

    public int getMaxValue()
    {
      return m_max;
    }

    public int getMinDisplayPrecision()
    {
      return m_minDisplay;
    }

    public int getMaxDisplayPrecision()
    {
      return m_maxDisplay;
    }
  }

  /**
   * The fields of an interval type, in order.
   */
  public static class MetaData
  {
    private final Field[] m_fields;

    public MetaData(Field... fields)
    {
      m_fields = fields;
    }

    public Field[] getFields()
    {
      return m_fields.clone();
    }

    public int getFieldOrdinal(Field field)
    {
      for (int i = 0; i < m_fields.length; i++)
      {
        if (m_fields[i] == field)
        {
          return i;
        }
      }
      return -1;
    }

    /**
     * @throws IllegalArgumentException for a name that is no field of the type
     */
    public Field getField(String name)
    {
      Field field = Field.valueOf(name);
      if (getFieldOrdinal(field) < 0)
      {
        throw new IllegalArgumentException(name);
      }
      return field;
    }
  }

  private int[] m_values;
  private int m_leadingPrecision;
  private int m_fractionalPrecision;
  private PropertyChangeSupport m_pcs = new PropertyChangeSupport(this);

  protected OraIntervalDatum(int leadingPrecision, int fractionalPrecision)
  {
    m_leadingPrecision = leadingPrecision;
    m_fractionalPrecision = fractionalPrecision;
    m_values = new int[getMetaData().getFields().length];
    m_values[0] = 1;
  }

  public abstract MetaData getMetaData();

  /**
   * @return the value as the database type
   */
  public abstract Datum getDatum();

  public boolean nanosSupported()
  {
    return getMetaData().getFieldOrdinal(Field.NANOS) >= 0;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    m_pcs.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    m_pcs.removePropertyChangeListener(listener);
  }

  public int get(int ordinal)
  {
    return m_values[ordinal];
  }

  public void set(int ordinal, int value)
  {
    int old = m_values[ordinal];
    m_values[ordinal] = value;
    m_pcs.firePropertyChange(getMetaData().getFields()[ordinal].name(), old, value);
  }

  public int getLeadingPrecision()
  {
    return m_leadingPrecision;
  }

  public void setLeadingPrecision(int precision)
  {
    int old = m_leadingPrecision;
    m_leadingPrecision = precision;
    m_pcs.firePropertyChange("LEADINGPRECISION", old, precision);
  }

  /**
   * @return the digits of the fractional seconds; the NANOS field counts in that unit
   */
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
   * Sets the interval to +0.
   */
  public void clear()
  {
    for (int i = 0; i < m_values.length; i++)
    {
      set(i, i == 0 ? 1 : 0);
    }
  }

  /**
   * Takes over the precisions and fields of another interval of the same type.
   */
  public void replicate(OraIntervalDatum other)
  {
    if (other == null)
    {
      return;
    }
    if (other.m_leadingPrecision != m_leadingPrecision)
    {
      setLeadingPrecision(other.m_leadingPrecision);
    }
    if (other.m_fractionalPrecision != m_fractionalPrecision)
    {
      setFractionalPrecision(other.m_fractionalPrecision);
    }
    for (int i = 0; i < m_values.length && i < other.m_values.length; i++)
    {
      set(i, other.m_values[i]);
    }
  }

  public void setValue(OraIntervalDatum other)
  {
    replicate(other);
  }

  /**
   * Reads the SQL text of an interval ("+02 03:04:05.500000" or "-01-06") into the fields: the
   * sign, then the numbers in the order of the fields.
   */
  protected void parse(String text)
  {
    if (text == null)
    {
      return;
    }
    String s = text.trim();
    int sign = 1;
    if (s.startsWith("-") || s.startsWith("+"))
    {
      sign = s.startsWith("-") ? -1 : 1;
      s = s.substring(1);
    }
    m_values[0] = sign;
    String[] parts = s.split("[ :\\-]");
    Field[] fields = getMetaData().getFields();
    int ordinal = 1;
    for (String part : parts)
    {
      if (part.length() == 0 || ordinal >= fields.length)
      {
        continue;
      }
      int dot = part.indexOf('.');
      if (dot >= 0 && nanosSupported())
      {
        m_values[ordinal++] = Integer.parseInt(part.substring(0, dot));
        String fraction = part.substring(dot + 1);
        if (fraction.length() > 0)
        {
          m_fractionalPrecision = Math.max(m_fractionalPrecision, fraction.length());
          String scaled = (fraction + "000000000").substring(0, m_fractionalPrecision);
          m_values[getMetaData().getFieldOrdinal(Field.NANOS)] = Integer.parseInt(scaled);
        }
      }
      else
      {
        m_values[ordinal++] = Integer.parseInt(part);
      }
    }
  }

  @Override
  public Object clone()
  {
    try
    {
      OraIntervalDatum copy = (OraIntervalDatum) super.clone();
      copy.m_values = m_values.clone();
      copy.m_pcs = new PropertyChangeSupport(copy);
      return copy;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the SQL text of the interval, e.g. "+02 03:04:05.500000"
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(m_values[0] < 0 ? "-" : "+");
    Field[] fields = getMetaData().getFields();
    for (int i = 1; i < fields.length; i++)
    {
      Field field = fields[i];
      if (field == Field.NANOS)
      {
        if (m_fractionalPrecision > 0)
        {
          sb.append('.').append(pad(m_values[i], m_fractionalPrecision));
        }
        continue;
      }
      if (i > 1)
      {
        sb.append(field == Field.MONTHS ? "-" : field == Field.HOURS ? " " : ":");
      }
      sb.append(pad(m_values[i], i == 1 ? m_leadingPrecision : 2));
    }
    return sb.toString();
  }

  private static String pad(int value, int digits)
  {
    StringBuilder s = new StringBuilder(Integer.toString(Math.abs(value)));
    while (s.length() < digits)
    {
      s.insert(0, '0');
    }
    return s.toString();
  }
}
