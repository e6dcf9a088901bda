package oracle.dbtools.raptor.controls.grid;

import java.sql.JDBCType;

/**
 * A grid column of a query result, with the column's JDBC type.
 */
public class ResultSetGridColumn extends GridColumn
{
  private final int m_sqlType;
  private String m_sqlTypeName;

  public ResultSetGridColumn(String name, boolean skipped, int sqlType)
  {
    super(name, skipped);
    m_sqlType = sqlType;
  }

  /**
   * @param sqlTypeName the database's name of the type (e.g. "VARCHAR2")
   */
  public ResultSetGridColumn(String name, boolean skipped, int sqlType, String sqlTypeName)
  {
    this(name, skipped, sqlType);
    m_sqlTypeName = sqlTypeName;
  }

  public int getSqlType()
  {
    return m_sqlType;
  }

  /**
   * @return the database's name of the type when known, else the JDBC name
   */
  public String getSqlTypeName()
  {
    if (m_sqlTypeName == null)
    {
      try
      {
        m_sqlTypeName = JDBCType.valueOf(m_sqlType).getName();
      }
      catch (IllegalArgumentException e)
      {
        m_sqlTypeName = Integer.toString(m_sqlType);
      }
    }
    return m_sqlTypeName;
  }

  public void setSqlTypeName(String sqlTypeName)
  {
    m_sqlTypeName = sqlTypeName;
  }
}
