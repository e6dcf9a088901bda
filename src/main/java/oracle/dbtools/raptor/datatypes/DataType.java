/*
 * Models a database type as a primitive, a record of named attributes or a table of one element
 * type, and turns any incoming value into the one internal form its family keeps: BigDecimal,
 * Boolean, Timestamp for DATE and plain or local-zone timestamps, OffsetDateTime for zoned
 * timestamps, normalised strings for intervals, byte arrays for binary, strings for text, and
 * lists of DataValues for records and tables. The primitive constructor strips sizes with
 * baseTypeOf and maps the result with familyOf. getDataValue wraps what toInternal returns, and
 * records and tables recurse through toComponents into their attribute and element types.
 */
package oracle.dbtools.raptor.datatypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.datatypes.objects.OraINTERVALYM;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;

/**
 * A database data type as values are edited in: a primitive type (NUMBER, VARCHAR2, DATE,
 * TIMESTAMP WITH TIME ZONE, RAW, BLOB...), a record of named attributes (an object type), or a
 * table of elements of one type. It turns any value given (text typed, a JDBC value, a datum,
 * another data value) into a DataValue of the type.
 */
public class DataType
{
  /** Oracle's codes for the types java.sql.Types does not have. */
  public static final int TIMESTAMPTZ = -101;
  public static final int TIMESTAMPLTZ = -102;
  public static final int INTERVALYM = -103;
  public static final int INTERVALDS = -104;
  /**
   * A BOOLEAN type reports this code for DATUM and DEFAULT but Types.BOOLEAN for JAVA, just as the
   * negative codes above are never given for the JAVA form.
   */
  public static final int ORACLE_BOOLEAN = 252;

  /**
   * Package-visible so that DataValue prints DATE values in the pattern toTimestamp tries first
   * after the JDBC form, and a printed date reads back to the same second.
   */
  static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * Nine fraction digits, a space, then an offset such as +05:30; DataValue prints zoned
   * timestamps with it, and toOffsetDateTime tries it after ISO parsing, so printed values read
   * back.
   */
  static final DateTimeFormatter TZ_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS xxx");

  /** The kinds of value kept (in DataValue) for the types. */
  enum Family
  {
    /**
     * TEXT is also the family of every base type that familyOf does not list.
     */
    TEXT, LOB_TEXT, NUMBER, BOOLEAN, DATE, TIMESTAMP, TIMESTAMPTZ, TIMESTAMPLTZ, INTERVALDS, INTERVALYM, RAW, LOB_BINARY,
    RECORD, TABLE
  }

  private final String _name;
  private final String _baseType;
  private final StructureType _structure;
  private final Family _family;
  /**
   * Null unless a record; its insertion order is the order toComponents pairs positional values
   * with.
   */
  private final LinkedHashMap<String, DataType> _attributes;
  private final DataType _elementType;
  /**
   * Never null; non-empty only for the BOOLEAN family, which is all isEnumeration tests.
   */
  private final List<String> _enumeration;
  private final DataTypeConnectionProvider _provider;

  /**
   * A primitive type.
   *
   * @param typeName the type as SQL names it, e.g. "NUMBER(10,2)", "VARCHAR2(30)", "TIMESTAMP(6) WITH TIME ZONE"
   */
  public DataType(String typeName, DataTypeConnectionProvider provider)
  {
    _name = typeName;
    _baseType = baseTypeOf(typeName);
    _family = familyOf(_baseType);
    _structure = StructureType.PRIMITIVE;
    _attributes = null;
    _elementType = null;
    // Only BOOLEAN gets a fixed list; getEnumerationValues turns each text into a value when
    // called, giving TRUE then FALSE.
    _enumeration = _family == Family.BOOLEAN ? Collections.unmodifiableList(java.util.Arrays.asList("TRUE", "FALSE")) :
      Collections.<String>emptyList();
    _provider = provider;
  }

  /**
   * A record (object) type with its attributes in order.
   */
  public DataType(String typeName, Map<String, DataType> attributes, DataTypeConnectionProvider provider)
  {
    _name = typeName;
    _baseType = "OBJECT";
    _family = Family.RECORD;
    _structure = StructureType.RECORD;
    // Copied, so later changes to the caller's map leave this type's attributes as they were.
    _attributes = new LinkedHashMap<String, DataType>(attributes);
    _elementType = null;
    _enumeration = Collections.<String>emptyList();
    _provider = provider;
  }

  /**
   * A table (collection) type of elements of one type.
   */
  public DataType(String typeName, DataType elementType, DataTypeConnectionProvider provider)
  {
    _name = typeName;
    _baseType = "TABLE";
    _family = Family.TABLE;
    _structure = StructureType.TABLE;
    _attributes = null;
    _elementType = elementType;
    _enumeration = Collections.<String>emptyList();
    _provider = provider;
  }

  // --- what the type is ---

  public String getName()
  {
    return _name;
  }

  /**
   * @return the type without sizes, e.g. "NUMBER", "TIMESTAMP WITH TIME ZONE", "LONG RAW"; "OBJECT"
   *         for records and "TABLE" for tables
   */
  public String getBaseDataTypeString()
  {
    return _baseType;
  }

  public StructureType getStructureType()
  {
    return _structure;
  }

  /**
   * @return the attributes of a record type in order (empty for other types)
   */
  public Map<String, DataType> getAttributes()
  {
    return _attributes == null ? Collections.<String, DataType>emptyMap() : Collections.unmodifiableMap(_attributes);
  }

  /**
   * @return the element type of a table type, or null
   */
  public DataType getElementType()
  {
    return _elementType;
  }

  /**
   * @return whether the type's values are a fixed list (e.g. BOOLEAN)
   */
  public boolean isEnumeration()
  {
    return !_enumeration.isEmpty();
  }

  /**
   * @return the values of an enumeration type (DataValues), in order
   */
  public List<DataValue> getEnumerationValues()
  {
    List<DataValue> values = new ArrayList<DataValue>();
    for (String v : _enumeration)
    {
      values.add(getDataValue(v));
    }
    return values;
  }

  public DataTypeConnectionProvider getDataTypeConnectionProvider()
  {
    return _provider;
  }

  /**
   * @return the type code of the values asked for in the form: a java.sql.Types code for JAVA, an
   *         Oracle type code for DATUM and DEFAULT
   */
  public int getSqlDataType(ValueType valueType)
  {
    boolean java = valueType == ValueType.JAVA;
    switch (_family)
    {
      case TEXT:
        // Tested in order: a base starting with N, such as NVARCHAR2 or NCHAR, gives NVARCHAR;
        // then CHAR; then LONG; VARCHAR2 and any base familyOf does not know give VARCHAR.
        return _baseType.startsWith("N") ? Types.NVARCHAR : _baseType.equals("CHAR") ? Types.CHAR : _baseType.equals("LONG") ?
          Types.LONGVARCHAR : Types.VARCHAR;
      case LOB_TEXT:
        return _baseType.equals("NCLOB") ? Types.NCLOB : Types.CLOB;
      case NUMBER:
        return Types.NUMERIC;
      case BOOLEAN:
        return java ? Types.BOOLEAN : ORACLE_BOOLEAN;
      case DATE:
        // The JAVA form of a DATE is TIMESTAMP, matching the Timestamp it is kept as.
        return java ? Types.TIMESTAMP : Types.DATE;
      case TIMESTAMP:
        return Types.TIMESTAMP;
      case TIMESTAMPTZ:
        return java ? Types.TIMESTAMP_WITH_TIMEZONE : TIMESTAMPTZ;
      case TIMESTAMPLTZ:
        return java ? Types.TIMESTAMP : TIMESTAMPLTZ;
      case INTERVALDS:
        // Intervals are kept as strings, so their JAVA form reports VARCHAR.
        return java ? Types.VARCHAR : INTERVALDS;
      case INTERVALYM:
        return java ? Types.VARCHAR : INTERVALYM;
      case RAW:
        return Types.VARBINARY;
      case LOB_BINARY:
        return _baseType.equals("BLOB") ? Types.BLOB : Types.LONGVARBINARY;
      case RECORD:
        return Types.STRUCT;
      default:
        // Only the TABLE family reaches here, as every other family is listed above.
        return Types.ARRAY;
    }
  }

  Family getFamily()
  {
    return _family;
  }

  // --- values ---

  /**
   * @param value a value of the type in any form (null, DataTypesUtil.EMPTY for the empty value
   *        of a LOB type, text, a JDBC value, a datum, a DataValue)
   * @return the value as a DataValue of this type
   * @throws IllegalArgumentException when text or an object cannot be read as the type
   */
  public DataValue getDataValue(Object value)
  {
    return new DataValue(this, toInternal(value));
  }

  private Object toInternal(Object value)
  {
    if (value instanceof DataValue)
    {
      DataValue dv = (DataValue) value;
      // A value of the very same type object, compared by identity and not by name, keeps its
      // stored value; any other is converted again from its JAVA form, e.g. a NUMBER value 5 given
      // to a VARCHAR2 type becomes the text "5".
      return dv.getDataType() == this ? dv.getInternalValue() : toInternal(dv.getTypedValue(ValueType.JAVA));
    }
    if (value == null)
    {
      return null;
    }
    // EMPTY means an empty value, not a null: CLOB and NCLOB get "", BLOB and LONG RAW a
    // zero-length array, tables an empty list, and every other family, records included, gets
    // null.
    if (value == DataTypesUtil.EMPTY)
    {
      return _family == Family.LOB_TEXT ? "" : _family == Family.LOB_BINARY ? new byte[0] :
        _family == Family.TABLE ? new ArrayList<DataValue>() : null;
    }
    try
    {
      // Interval datums are left as they are because the interval branches read them directly; any
      // other datum is unwrapped to its JDBC object first, and one whose JDBC form is null gives a
      // null value.
      if (value instanceof Datum && !(value instanceof INTERVALDS) && !(value instanceof INTERVALYM))
      {
        value = ((Datum) value).toJdbc();
        if (value == null)
        {
          return null;
        }
      }
      switch (_family)
      {
        case TEXT:
        case LOB_TEXT:
          // A Clob or Reader is read to its end; anything else gives its toString, so a BigDecimal
          // 1.50 becomes "1.50".
          return value instanceof Clob ? read((Clob) value) : value instanceof Reader ? read((Reader) value) : value.toString();
        case NUMBER:
          if (value instanceof BigDecimal)
          {
            return value;
          }
          if (value instanceof Number)
          {
            // Other numbers go through their text, so a Double 0.1 becomes exactly 0.1 and not the
            // binary expansion new BigDecimal(double) would give.
            return new BigDecimal(value.toString());
          }
          String n = value.toString().trim();
          // Blank text means null; text that is not a number makes BigDecimal throw
          // NumberFormatException, an IllegalArgumentException, which passes the catch below
          // unchanged.
          return n.length() == 0 ? null : new BigDecimal(n);
        case BOOLEAN:
          if (value instanceof Boolean)
          {
            return value;
          }
          String b = value.toString().trim();
          if (b.length() == 0)
          {
            return null;
          }
          // Case is ignored, so "true" and "False" both pass, as they do in Boolean.valueOf.
          if (!b.equalsIgnoreCase("TRUE") && !b.equalsIgnoreCase("FALSE"))
          {
            throw new IllegalArgumentException(DataTypeArb.format("NOT_A_VALUE_OF", b, _name));
          }
          return Boolean.valueOf(b);
        case DATE:
        case TIMESTAMP:
        case TIMESTAMPLTZ:
          return toTimestamp(value);
        case TIMESTAMPTZ:
          return toOffsetDateTime(value);
        case INTERVALDS:
          // Blank gives null; otherwise the given interval datum, or one built from the text, goes
          // through OraINTERVALDS and the string it gives is kept.
          return value.toString().trim().length() == 0 ? null :
            OraINTERVALDS.getInstance(value instanceof INTERVALDS ? (INTERVALDS) value : new INTERVALDS(value.toString().trim())).toString();
        case INTERVALYM:
          return value.toString().trim().length() == 0 ? null :
            OraINTERVALYM.getInstance(value instanceof INTERVALYM ? (INTERVALYM) value : new INTERVALYM(value.toString().trim())).toString();
        case RAW:
        case LOB_BINARY:
          return toBytes(value);
        case RECORD:
          // A Struct gives its attribute array; a List, an array or a Map is matched up in
          // toComponents.
          return toComponents(value instanceof Struct ? ((Struct) value).getAttributes() : value, true);
        default:
          return toComponents(value instanceof Array ? ((Array) value).getArray() : value, false);
      }
    }
    catch (SQLException | IOException e)
    {
      // Read failures of LOBs, streams and arrays surface as IllegalArgumentException like any
      // unreadable value, with the cause kept.
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  private Timestamp toTimestamp(Object value)
  {
    if (value instanceof Timestamp)
    {
      return (Timestamp) value;
    }
    // Checked after Timestamp, a Date subclass, so a Timestamp keeps its nanoseconds instead of
    // being cut to milliseconds.
    if (value instanceof Date)
    {
      return new Timestamp(((Date) value).getTime());
    }
    if (value instanceof Calendar)
    {
      return new Timestamp(((Calendar) value).getTimeInMillis());
    }
    if (value instanceof OffsetDateTime)
    {
      return Timestamp.from(((OffsetDateTime) value).toInstant());
    }
    String s = value.toString().trim();
    if (s.length() == 0)
    {
      return null;
    }
    try
    {
      // The JDBC escape form comes first, which also takes a fraction of up to nine digits.
      return Timestamp.valueOf(s);
    }
    catch (IllegalArgumentException notFull)
    {
      // Then shorter forms, each parsed strictly: lenient off rejects a month of 13, and the index
      // check rejects leftover text, so a date with an hour but no minutes fails all three
      // patterns and reaches the throw below.
      for (String pattern : new String[] { DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" })
      {
        try
        {
          SimpleDateFormat format = new SimpleDateFormat(pattern);
          format.setLenient(false);
          ParsePosition position = new ParsePosition(0);
          Date parsed = format.parse(s, position);
          if (parsed == null || position.getIndex() != s.length())
          {
            throw new ParseException(s, position.getIndex());
          }
          return new Timestamp(parsed.getTime());
        }
        catch (ParseException tryNext)
        {
          continue;
        }
      }
      throw new IllegalArgumentException(DataTypeArb.format("NOT_A_VALUE_OF", s, _name));
    }
  }

  private OffsetDateTime toOffsetDateTime(Object value)
  {
    if (value instanceof OffsetDateTime)
    {
      return (OffsetDateTime) value;
    }
    if (value instanceof java.time.ZonedDateTime)
    {
      return ((java.time.ZonedDateTime) value).toOffsetDateTime();
    }
    if (value instanceof Date)
    {
      // A Date, Timestamp included, gets the system default zone's offset at that instant.
      return OffsetDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault());
    }
    String s = value.toString().trim();
    if (s.length() == 0)
    {
      return null;
    }
    try
    {
      return OffsetDateTime.parse(s);
    }
    catch (DateTimeParseException notIso)
    {
      try
      {
        return OffsetDateTime.parse(s, TZ_FORMAT);
      }
      catch (DateTimeParseException noZone)
      {
        // Text with no offset is read as a local timestamp and given the default zone's offset;
        // text that fails here too ends in toTimestamp's IllegalArgumentException.
        return OffsetDateTime.ofInstant(toTimestamp(s).toInstant(), ZoneId.systemDefault());
      }
    }
  }

  private static byte[] toBytes(Object value) throws SQLException, IOException
  {
    if (value instanceof byte[])
    {
      return (byte[]) value;
    }
    if (value instanceof Blob)
    {
      Blob blob = (Blob) value;
      // Blob positions start at 1, so this reads the blob from its first byte.
      return blob.getBytes(1, (int) blob.length());
    }
    if (value instanceof InputStream)
    {
      try (InputStream in = (InputStream) value)
      {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
        {
          out.write(buffer, 0, n);
        }
        return out.toByteArray();
      }
    }
    // Anything else is read as hexadecimal text: an odd length gets a leading zero, so "ABC" gives
    // the bytes 0x0A and 0xBC, and a non-hex digit makes parseInt throw NumberFormatException.
    String hex = value.toString().trim();
    if (hex.length() % 2 != 0)
    {
      hex = "0" + hex;
    }
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  private static String read(Clob clob) throws SQLException, IOException
  {
    return read(clob.getCharacterStream());
  }

  private static String read(Reader reader) throws IOException
  {
    try (Reader in = reader)
    {
      StringWriter out = new StringWriter();
      char[] buffer = new char[8192];
      for (int n = in.read(buffer); n >= 0; n = in.read(buffer))
      {
        out.write(buffer, 0, n);
      }
      return out.toString();
    }
  }

  /** The values of a record's attributes (in order) or a table's elements, as DataValues. */
  private List<DataValue> toComponents(Object value, boolean record)
  {
    List<?> given;
    if (value instanceof List)
    {
      given = (List<?>) value;
    }
    else if (value instanceof Object[])
    {
      given = java.util.Arrays.asList((Object[]) value);
    }
    else if (value instanceof Map && record)
    {
      // A Map is read by attribute name in declared order; a missing key gives a null attribute.
      List<Object> ordered = new ArrayList<Object>();
      for (String attribute : _attributes.keySet())
      {
        ordered.add(((Map<?, ?>) value).get(attribute));
      }
      given = ordered;
    }
    else
    {
      // A Map given to a table type, and any object that is not a List or array, is rejected.
      throw new IllegalArgumentException(DataTypeArb.format("NOT_A_VALUE_OF", value, _name));
    }
    List<DataValue> components = new ArrayList<DataValue>();
    if (record)
    {
      int i = 0;
      for (DataType attributeType : _attributes.values())
      {
        // Values pair with attributes by position: extra values are ignored and missing ones
        // become null, e.g. two values for a three-attribute record leave the third null.
        components.add(attributeType.getDataValue(i < given.size() ? given.get(i) : null));
        i++;
      }
    }
    else
    {
      for (Object element : given)
      {
        // Each element goes through the element type, so nested records and tables convert
        // recursively.
        components.add(_elementType.getDataValue(element));
      }
    }
    return components;
  }

  // --- kinds of types ---

  private static String baseTypeOf(String typeName)
  {
    // A null name gives an empty base, which familyOf maps to TEXT.
    String upper = typeName == null ? "" : typeName.trim().toUpperCase(Locale.ROOT);
    // Drops every parenthesised part and collapses spaces, so "INTERVAL DAY(2) TO SECOND(6)"
    // becomes "INTERVAL DAY TO SECOND" and "NUMBER(10,2)" becomes "NUMBER".
    upper = upper.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
    // Must come before the plain zone test, since a name ending in LOCAL TIME ZONE also ends in
    // TIME ZONE.
    if (upper.startsWith("TIMESTAMP") && upper.endsWith("LOCAL TIME ZONE"))
    {
      return "TIMESTAMP WITH LOCAL TIME ZONE";
    }
    if (upper.startsWith("TIMESTAMP") && upper.endsWith("TIME ZONE"))
    {
      return "TIMESTAMP WITH TIME ZONE";
    }
    if (upper.startsWith("INTERVAL DAY"))
    {
      return "INTERVAL DAY TO SECOND";
    }
    if (upper.startsWith("INTERVAL YEAR"))
    {
      return "INTERVAL YEAR TO MONTH";
    }
    return upper;
  }

  private static Family familyOf(String base)
  {
    switch (base)
    {
      case "NUMBER":
      case "INTEGER":
      case "INT":
      case "SMALLINT":
      case "DECIMAL":
      case "NUMERIC":
      case "FLOAT":
      case "REAL":
      case "DOUBLE PRECISION":
      case "BINARY_FLOAT":
      case "BINARY_DOUBLE":
      case "BINARY_INTEGER":
      case "PLS_INTEGER":
      case "NATURAL":
      case "NATURALN":
      case "POSITIVE":
      case "POSITIVEN":
      case "SIGNTYPE":
      case "SIMPLE_INTEGER":
        return Family.NUMBER;
      case "BOOLEAN":
      case "PL/SQL BOOLEAN":
        return Family.BOOLEAN;
      case "DATE":
        return Family.DATE;
      case "TIMESTAMP":
        return Family.TIMESTAMP;
      case "TIMESTAMP WITH TIME ZONE":
        return Family.TIMESTAMPTZ;
      case "TIMESTAMP WITH LOCAL TIME ZONE":
        return Family.TIMESTAMPLTZ;
      case "INTERVAL DAY TO SECOND":
        return Family.INTERVALDS;
      case "INTERVAL YEAR TO MONTH":
        return Family.INTERVALYM;
      case "RAW":
        return Family.RAW;
      case "BLOB":
      case "LONG RAW":
        return Family.LOB_BINARY;
      case "CLOB":
      case "NCLOB":
        return Family.LOB_TEXT;
      // Every unlisted base, such as VARCHAR2, CHAR, NVARCHAR2, LONG or an empty one, is text.
      default:
        return Family.TEXT;
    }
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
