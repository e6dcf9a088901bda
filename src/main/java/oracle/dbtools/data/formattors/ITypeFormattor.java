package oracle.dbtools.data.formattors;

import java.sql.Connection;
import java.sql.Types;
import java.util.Locale;

import oracle.dbtools.data.model.Column;

/**
 * Turns imported values of one column type into SQL literal text (formatData), into the Java
 * value bound to a prepared statement (formatDataForJava), and a column into its definition in a
 * CREATE TABLE column list (formatColumn). DataTypeFormatterRegistry creates one per use through
 * the no-argument constructor and sets the precision/scale flags of the type.
 */
public abstract class ITypeFormattor
{
  protected Locale _l;
  private Connection m_conn;
  private boolean m_addDoubleQuote = true;
  private boolean m_precisionAllowed;
  private boolean m_scaleAllowed;
  private boolean m_scaleImported;

  public abstract String formatData(Object datum, Column c);

  /**
   * @return the value to bind for datum; by default its text, null for null or empty
   */
  public Object formatDataForJava(Object datum, Column c) throws Exception
  {
    if (datum == null || datum.toString().length() == 0)
    {
      return null;
    }
    return datum.toString();
  }

  /**
   * @return the column's name (double-quoted unless turned off) followed by its type and the
   *         size the type allows, e.g. "NAME" VARCHAR2(20) or "AMOUNT" NUMBER(8,2) NOT NULL
   */
  public String formatColumn(Column c)
  {
    StringBuilder sb = new StringBuilder();
    String name = c.getName();
    if (m_addDoubleQuote && name != null && !name.startsWith("\""))
    {
      sb.append('"').append(name).append('"');
    }
    else
    {
      sb.append(name);
    }
    sb.append(' ').append(c.getType());
    if (m_precisionAllowed && c.getPrecision() > 0)
    {
      sb.append('(').append(c.getPrecision());
      if (m_scaleAllowed && c.getScale() > 0)
      {
        sb.append(',').append(c.getScale());
      }
      sb.append(')');
    }
    if (!c.isNullable())
    {
      sb.append(" NOT NULL"); //$NON-NLS-1$
    }
    return sb.toString();
  }

  /**
   * @return the java.sql.Types code that binds a value of the Oracle type
   */
  public int getSqlType(String type)
  {
    String t = type == null ? "" : type.toUpperCase();
    if (t.equals("NUMBER") || t.equals("INTEGER") || t.equals("FLOAT")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    {
      return Types.NUMERIC;
    }
    if (t.equals("BINARY_DOUBLE") || t.equals("BINARY_FLOAT")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      return Types.DOUBLE;
    }
    if (t.equals("DATE")) //$NON-NLS-1$
    {
      return Types.DATE;
    }
    if (t.startsWith("TIMESTAMP")) //$NON-NLS-1$
    {
      return Types.TIMESTAMP;
    }
    if (t.equals("CLOB") || t.equals("NCLOB")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      return Types.CLOB;
    }
    return Types.VARCHAR;
  }

  public void setLocale(Locale l)
  {
    _l = l;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public void setConnection(Connection conn)
  {
    m_conn = conn;
  }

  public void isAddDoubleQuote(boolean v)
  {
    m_addDoubleQuote = v;
  }

  public void isPrecisionAllowed(boolean v)
  {
    m_precisionAllowed = v;
  }

  public void isScaleAllowed(boolean v)
  {
    m_scaleAllowed = v;
  }

  public boolean isScaleImported()
  {
    return m_scaleImported;
  }

  public void isScaleImported(boolean v)
  {
    m_scaleImported = v;
  }

  /**
   * @return s as a SQL string literal, its single quotes doubled
   */
  protected static String quote(String s)
  {
    return "'" + s.replace("'", "''") + "'";
  }
}
