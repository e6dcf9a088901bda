package oracle.dbtools.data.model;

/**
 * A table column as the import knows it: name, type, size, format mask, default, comment, and
 * the source field (position and name in the data file) that feeds it.
 */
public class Column
{
  private String m_name;
  private String m_type;
  private int m_precision;
  private int m_scale;
  private boolean m_nullable = true;
  private String m_default;
  private String m_comment;
  private String m_format;
  private boolean m_editable = true;
  private int m_sourceColID = -1;
  private String m_sourceColumnName;

  public String getName() { return m_name; }
  public void setName(String name) { m_name = name; }
  public String getType() { return m_type; }
  public void setType(String type) { m_type = type; }
  public int getPrecision() { return m_precision; }
  public void setPrecision(int precision) { m_precision = precision; }
  public int getScale() { return m_scale; }
  public void setScale(int scale) { m_scale = scale; }
  public boolean isNullable() { return m_nullable; }
  public void setNullable(boolean nullable) { m_nullable = nullable; }
  public String getDefault() { return m_default; }
  public void setDefault(String def) { m_default = def; }
  public String getComment() { return m_comment; }
  public void setComment(String comment) { m_comment = comment; }
  public String getFormat() { return m_format; }
  public void setFormat(String format) { m_format = format; }
  public boolean isEditable() { return m_editable; }
  public void setEditable(boolean editable) { m_editable = editable; }
  public int getSourceColID() { return m_sourceColID; }
  public void setSourceColID(int id) { m_sourceColID = id; }
  public String getSourceColumnName() { return m_sourceColumnName; }
  public void setSourceColumnName(String name) { m_sourceColumnName = name; }

  /**
   * Copies the properties of c into this column; the source column id and name stay this column's.
   */
  public void refreshData(Column c)
  {
    m_name = c.m_name;
    m_type = c.m_type;
    m_precision = c.m_precision;
    m_scale = c.m_scale;
    m_nullable = c.m_nullable;
    m_default = c.m_default;
    m_comment = c.m_comment;
    m_format = c.m_format;
    m_editable = c.m_editable;
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
