/*
 * Holds one field of a data file as plain mutable state: its name, format and width, the load,
 * compatible and checked flags, the column it maps to and the detected type with its precision and
 * scale. Nothing is computed here.
 */
package oracle.dbtools.data.model;

/**
 * A field of the data file: its name and width, what was detected about its values, whether it
 * is loaded, and the column it maps to.
 */
public class LoadField
{
  private String m_name;
  private String m_format;
  private int m_length;
  /**
   * A new field is loaded until isLoad(false) is called.
   */
  private boolean m_load = true;
  private boolean m_compatible;
  private boolean m_checked;
  /**
   * Null until setColumn is called; it then refers to that Column object itself, so changes made
   * to the column show through here.
   */
  private Column m_column;
  private String m_detectedType;
  private int m_detectedPrecision;
  private int m_detectedScale;

  public String getName() { return m_name; }
  public void setName(String name) { m_name = name; }
  public String getFormat() { return m_format; }
  public void setFormat(String format) { m_format = format; }
  public int getLength() { return m_length; }
  public void setLength(int length) { m_length = length; }
  public boolean isLoad() { return m_load; }
  /**
   * The flag setters are overloads of isLoad, isCompatible and isChecked that take the new value.
   */
  public void isLoad(boolean v) { m_load = v; }
  public boolean isCompatible() { return m_compatible; }
  public void isCompatible(boolean v) { m_compatible = v; }
  public boolean isChecked() { return m_checked; }
  public void isChecked(boolean v) { m_checked = v; }
  public Column getColumn() { return m_column; }
  public void setColumn(Column c) { m_column = c; }
  public String getDetectedType() { return m_detectedType; }
  public void setDetectedType(String type) { m_detectedType = type; }
  public int getDetectedPrecision() { return m_detectedPrecision; }
  public void setDetectedPrecision(int precision) { m_detectedPrecision = precision; }
  public int getDetectedScale() { return m_detectedScale; }
  public void setDetectedScale(int scale) { m_detectedScale = scale; }
}
