package oracle.dbtools.raptor.utils;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Types;
import java.text.Format;
import java.text.ParseException;

import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.javatools.db.DBException;
import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.Datum;
import oracle.sql.INTERVALDS;
import oracle.sql.INTERVALYM;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPLTZ;
import oracle.sql.TIMESTAMPTZ;

/**
 * What the grids need to know about the values of the database types: their kind, their text,
 * how they are written in SQL, and whether they can be copied.
 */
public final class DataTypesUtil
{
  /** Asks a data type for its empty value (as opposed to null). */
  public static final Object EMPTY = new Object()
  {
    @Override
    public String toString()
    {
      return "EMPTY";
    }
  };

  /** Display flag: show the attributes of object (STRUCT) values. */
  public static final int SHOW_STRUCT = 1;
  /** Display flag: show the content of XMLTYPE values. */
  public static final int SHOW_XMLTYPE = 2;

  /** The type codes of the database's driver. */
  private static final int ORA_TIMESTAMPTZ = -101;
  private static final int ORA_TIMESTAMPLTZ = -102;
  private static final int ORA_INTERVALYM = -103;
  private static final int ORA_INTERVALDS = -104;
  private static final int ORA_BFILE = -13;
  private static final int ORA_OPAQUE = 2007;

  /**
   * The kinds of values, for sorting and icons.
   */
  public enum DataTypeKind
  {
    CHARACTER, NUMERIC, TEMPORAL, INTERVAL, OTHER
  }

  private DataTypesUtil()
  {
  }

  public static DataTypeKind getDataTypeKind(int sqlType)
  {
    switch (sqlType)
    {
    case Types.CHAR:
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
    case Types.NCHAR:
    case Types.NVARCHAR:
    case Types.LONGNVARCHAR:
      return DataTypeKind.CHARACTER;
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.SMALLINT:
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
    case 100: // BINARY_FLOAT
    case 101: // BINARY_DOUBLE
      return DataTypeKind.NUMERIC;
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
    case Types.TIME_WITH_TIMEZONE:
    case Types.TIMESTAMP_WITH_TIMEZONE:
    case ORA_TIMESTAMPTZ:
    case ORA_TIMESTAMPLTZ:
      return DataTypeKind.TEMPORAL;
    case ORA_INTERVALYM:
    case ORA_INTERVALDS:
      return DataTypeKind.INTERVAL;
    default:
      return DataTypeKind.OTHER;
    }
  }

  public static boolean isDateOrTime(int sqlType)
  {
    return getDataTypeKind(sqlType) == DataTypeKind.TEMPORAL;
  }

  /**
   * @return true for the values a popup edits as themselves rather than as their text: dates,
   *         times and intervals
   */
  public static boolean isTemporalType(Object value, int sqlType)
  {
    return isDateOrTime(sqlType) || getDataTypeKind(sqlType) == DataTypeKind.INTERVAL || value instanceof DATE
        || value instanceof TIMESTAMP || value instanceof TIMESTAMPTZ || value instanceof TIMESTAMPLTZ
        || value instanceof INTERVALDS || value instanceof INTERVALYM || value instanceof java.util.Date;
  }

  /**
   * @return true for the types whose values are edited apart from the grid (binary large objects,
   *         XML, objects, collections, files); character large objects are edited as text
   */
  public static boolean isExtendedType(Object value, int sqlType)
  {
    switch (sqlType)
    {
    case Types.BLOB:
    case Types.SQLXML:
    case Types.STRUCT:
    case Types.ARRAY:
    case Types.REF:
    case Types.JAVA_OBJECT:
    case Types.LONGVARBINARY:
    case ORA_BFILE:
    case ORA_OPAQUE:
      return true;
    default:
      return value instanceof Blob || value instanceof SQLXML || value instanceof Struct
          || value instanceof Array || value instanceof BFILE;
    }
  }

  /**
   * @return true when a copy of the value can be made (files cannot)
   */
  public static boolean canDuplicate(Object value, int sqlType)
  {
    return sqlType != ORA_BFILE && !(value instanceof BFILE) && sqlType != Types.REF;
  }

  /**
   * @return a copy of a plain value (values that cannot change are their own copy)
   */
  public static Object getDuplicate(Object value, Connection conn, int sqlType) throws SQLException, DBException
  {
    if (value instanceof java.sql.Timestamp)
    {
      return ((java.sql.Timestamp) value).clone();
    }
    if (value instanceof java.util.Date)
    {
      return ((java.util.Date) value).clone();
    }
    if (value instanceof byte[])
    {
      return ((byte[]) value).clone();
    }
    return value;
  }

  /**
   * @return the SQL that makes an empty value of a large-object type ("EMPTY_CLOB()"), else NULL
   */
  public static String getEmptyExtendedType(Object value, int sqlType)
  {
    if (sqlType == Types.CLOB || sqlType == Types.NCLOB || value instanceof Clob)
    {
      return "EMPTY_CLOB()";
    }
    if (sqlType == Types.BLOB || value instanceof Blob)
    {
      return "EMPTY_BLOB()";
    }
    return "NULL";
  }

  public static boolean isXMLType(Object value)
  {
    return value instanceof SQLXML || (value != null && value.getClass().getSimpleName().toUpperCase().contains("XMLTYPE"));
  }

  public static String getXMLSQLTypeName()
  {
    return "SYS.XMLTYPE";
  }

  /**
   * @return true for the types a grid can filter on by value (not large objects, binaries,
   *         objects)
   */
  public static boolean canAutoFilter(int sqlType)
  {
    return getDataTypeKind(sqlType) != DataTypeKind.OTHER || sqlType == Types.BOOLEAN || sqlType == Types.BIT
        || sqlType == Types.ROWID;
  }

  public static boolean areEqual(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * @return true when the edited value (often text) stands for the same as the original
   */
  public static boolean isEqual(Object original, Object edited, Connection conn, int sqlType)
  {
    if (original == null || edited == null)
    {
      return original == null && (edited == null || "".equals(edited));
    }
    if (original.equals(edited))
    {
      return true;
    }
    if (edited instanceof String)
    {
      if (getDataTypeKind(sqlType) == DataTypeKind.NUMERIC)
      {
        try
        {
          return new BigDecimal(stringValue(original, conn)).compareTo(new BigDecimal(((String) edited).trim())) == 0;
        }
        catch (NumberFormatException e)
        {
          return false;
        }
      }
      return edited.equals(stringValue(original, conn));
    }
    return false;
  }

  public static String stringValue(Object value, Connection conn)
  {
    return stringValue(value, conn, Integer.MAX_VALUE);
  }

  public static String stringValue(Object value, Connection conn, int maxLength)
  {
    return stringValue(value, conn, maxLength, false, SHOW_STRUCT | SHOW_XMLTYPE);
  }

  /**
   * @param maxLength the most characters wanted (longer text is cut)
   * @param singleLine new lines become blanks (for grid cells)
   * @param flags {@link #SHOW_STRUCT} and {@link #SHOW_XMLTYPE}: show those values' content rather
   *          than their type name
   * @return the value as the user reads it (empty for null)
   */
  public static String stringValue(Object value, Connection conn, int maxLength, boolean singleLine, int flags)
  {
    String s;
    try
    {
      if (value == null)
      {
        s = "";
      }
      else if (value instanceof String)
      {
        s = (String) value;
      }
      else if (value instanceof Clob)
      {
        Clob c = (Clob) value;
        s = c.getSubString(1, (int) Math.min(c.length(), maxLength));
      }
      else if (value instanceof SQLXML || isXMLType(value))
      {
        s = (flags & SHOW_XMLTYPE) != 0 ? (value instanceof SQLXML ? ((SQLXML) value).getString() : value.toString())
            : "(" + getXMLSQLTypeName() + ")";
      }
      else if (value instanceof Blob)
      {
        s = "(BLOB)";
      }
      else if (value instanceof BFILE)
      {
        s = "(BFILE)";
      }
      else if (value instanceof Struct)
      {
        Struct st = (Struct) value;
        if ((flags & SHOW_STRUCT) == 0)
        {
          s = st.getSQLTypeName();
        }
        else
        {
          StringBuilder sb = new StringBuilder(st.getSQLTypeName()).append('(');
          Object[] attrs = st.getAttributes();
          for (int i = 0; i < attrs.length; i++)
          {
            sb.append(i > 0 ? ", " : "").append(attrs[i] instanceof String ? "'" + attrs[i] + "'"
                : stringValue(attrs[i], conn, maxLength, singleLine, flags));
          }
          s = sb.append(')').toString();
        }
      }
      else if (value instanceof Array)
      {
        Array a = (Array) value;
        Object[] items = (Object[]) a.getArray();
        StringBuilder sb = new StringBuilder(a.getBaseTypeName()).append('(');
        for (int i = 0; i < items.length; i++)
        {
          sb.append(i > 0 ? ", " : "").append(stringValue(items[i], conn, maxLength, singleLine, flags));
        }
        s = sb.append(')').toString();
      }
      else if (value instanceof INTERVALDS || value instanceof INTERVALYM)
      {
        s = ((Datum) value).stringValue();
      }
      else
      {
        DefaultNLSProvider nls = conn != null ? NLSProvider.getProvider(conn) : null;
        s = nls != null ? nls.format(value) : (value instanceof Datum ? ((Datum) value).stringValue()
            : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
      }
    }
    catch (SQLException e)
    {
      s = value.toString();
    }
    if (s == null)
    {
      s = "";
    }
    if (singleLine)
    {
      s = s.replace("\r\n", " ").replace('\n', ' ').replace('\r', ' ');
    }
    return s.length() > maxLength ? s.substring(0, maxLength) : s;
  }

  /**
   * @param mode 1 to write the text as a quoted literal; 0 to write it as it is (a number)
   * @return the text as a SQL literal
   */
  public static String toSQLLiteral(String text, int mode)
  {
    if (text == null)
    {
      return "NULL";
    }
    return mode == 0 ? text : "'" + text.replace("'", "''") + "'";
  }

  /**
   * @return the value of a cell as a SQL expression: NULL, a number, a quoted string, or a
   *         conversion of a date-time written in the format of the given type
   */
  public static String toSQLStringValue(Connection conn, FormatType type, Object value, String displayValue)
  {
    if (value == null)
    {
      return "NULL";
    }
    if (value instanceof Number)
    {
      return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
    }
    DefaultNLSProvider nls = conn != null ? NLSProvider.getProvider(conn) : null;
    if (nls == null)
    {
      nls = new DefaultNLSProvider(conn)
      {
      };
    }
    try
    {
      int sqlType = value instanceof DATE ? Types.DATE
          : value instanceof TIMESTAMPTZ ? ORA_TIMESTAMPTZ
              : value instanceof TIMESTAMPLTZ ? ORA_TIMESTAMPLTZ
                  : value instanceof TIMESTAMP || value instanceof java.sql.Timestamp ? Types.TIMESTAMP
                      : value instanceof java.util.Date ? Types.DATE : Types.OTHER;
      Format f = nls.getFormat(sqlType, type);
      if (f != null)
      {
        String text = f.format(value).replace("'", "''");
        switch (sqlType)
        {
        case Types.DATE:
          return "TO_DATE('" + text + "', '" + nls.getDateFormat(type) + "')";
        case ORA_TIMESTAMPTZ:
          return "TO_TIMESTAMP_TZ('" + text + "', '" + nls.getTimeStampWithTimeZoneFormat(type) + "')";
        default:
          return "TO_TIMESTAMP('" + text + "', '" + nls.getTimeStampFormat(type) + "')";
        }
      }
    }
    catch (ParseException e)
    {
      // fall through to the text
    }
    String text = displayValue != null ? displayValue : stringValue(value, conn);
    return toSQLLiteral(text, 1);
  }

  /**
   * @return the value as the SQL the user reads in a filter list (the expression of
   *         {@link #toSQLStringValue})
   */
  public static String toSQLSyntax(Connection conn, FormatType type, Object value, String displayValue)
  {
    return toSQLStringValue(conn, type, value, displayValue);
  }
}
