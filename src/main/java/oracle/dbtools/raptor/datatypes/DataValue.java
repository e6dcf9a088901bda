package oracle.dbtools.raptor.datatypes;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.sql.CHAR;
import oracle.sql.DATE;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.NUMBER;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * A value of a data type, given in the forms asked for: as text, as a Java object or as a
 * database datum. Values of record and table types have their attribute or element values as
 * components.
 */
public class DataValue
{
  private final DataType _type;
  private final Object _value;

  DataValue(DataType type, Object value)
  {
    _type = type;
    _value = value;
  }

  /**
   * A copy of another value (its type and value).
   */
  protected DataValue(DataValue other)
  {
    this(other._type, other._value);
  }

  public DataType getDataType()
  {
    return _type;
  }

  public boolean isNull()
  {
    return _value == null;
  }

  Object getInternalValue()
  {
    return _value;
  }

  /**
   * @return the values of a record's attributes or a table's elements (null for a null value, an
   *         empty list for primitive values)
   */
  @SuppressWarnings("unchecked")
  public List<DataValue> getComponents()
  {
    if (_value == null)
    {
      return null;
    }
    return _type.getStructureType() == StructureType.PRIMITIVE ? Collections.<DataValue>emptyList() :
      Collections.unmodifiableList((List<DataValue>) _value);
  }

  /**
   * @return the value as text: dates as yyyy-MM-dd HH:mm:ss, timestamps with their fractions (and
   *         zone), binary values in hexadecimal, records and tables as constructors; "" for null
   */
  public String getStringValue()
  {
    if (_value == null)
    {
      return "";
    }
    switch (_type.getFamily())
    {
      case NUMBER:
        return ((BigDecimal) _value).toPlainString();
      case BOOLEAN:
        return ((Boolean) _value).booleanValue() ? "TRUE" : "FALSE";
      case DATE:
        return new SimpleDateFormat(DataType.DATE_FORMAT).format((Timestamp) _value);
      case TIMESTAMP:
      case TIMESTAMPLTZ:
        return _value.toString();
      case TIMESTAMPTZ:
        return ((OffsetDateTime) _value).format(DataType.TZ_FORMAT);
      case RAW:
      case LOB_BINARY:
        return hex((byte[]) _value);
      case RECORD:
      case TABLE:
        StringBuilder sb = new StringBuilder(_type.getName()).append('(');
        String comma = "";
        for (DataValue component : getComponents())
        {
          sb.append(comma).append(component.isNull() ? "NULL" : component.getStringValue());
          comma = ", ";
        }
        return sb.append(')').toString();
      default:
        return _value.toString();
    }
  }

  /**
   * @return the value in the form asked for (null for a null value)
   */
  public Object getTypedValue(ValueType valueType)
  {
    if (_value == null)
    {
      return null;
    }
    if (valueType == ValueType.DATUM)
    {
      return toDatum();
    }
    if (valueType == ValueType.JAVA)
    {
      switch (_type.getFamily())
      {
        case LOB_BINARY:
          return new ByteArrayInputStream((byte[]) _value);
        case RAW:
          return ((byte[]) _value).clone();
        case RECORD:
        case TABLE:
          List<Object> values = new ArrayList<Object>();
          for (DataValue component : getComponents())
          {
            values.add(component.getTypedValue(ValueType.JAVA));
          }
          return values;
        default:
          return _value;
      }
    }
    return _value;
  }

  private Object toDatum()
  {
    switch (_type.getFamily())
    {
      case NUMBER:
        return new NUMBER((BigDecimal) _value);
      case DATE:
        return new DATE((Timestamp) _value);
      case TIMESTAMP:
        return new TIMESTAMP((Timestamp) _value);
      case TIMESTAMPLTZ:
        return new TIMESTAMPLTZ((Timestamp) _value);
      case TIMESTAMPTZ:
        return new TIMESTAMPTZ((OffsetDateTime) _value);
      case INTERVALDS:
        return new INTERVALDS((String) _value);
      case INTERVALYM:
        return new INTERVALYM((String) _value);
      case TEXT:
      case LOB_TEXT:
        return new CHAR((String) _value);
      default:
        return getTypedValue(ValueType.JAVA);
    }
  }

  private static String hex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes)
    {
      sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
    }
    return sb.toString().toUpperCase();
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof DataValue))
    {
      return false;
    }
    DataValue that = (DataValue) other;
    if (_type != that._type)
    {
      return false;
    }
    return _value instanceof byte[] && that._value instanceof byte[] ? Arrays.equals((byte[]) _value, (byte[]) that._value) :
      Objects.equals(_value, that._value);
  }

  @Override
  public int hashCode()
  {
    return _value instanceof byte[] ? Arrays.hashCode((byte[]) _value) : Objects.hashCode(_value);
  }

  @Override
  public String toString()
  {
    return getStringValue();
  }
}
