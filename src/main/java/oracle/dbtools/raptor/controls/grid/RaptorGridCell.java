package oracle.dbtools.raptor.controls.grid;

/**
 * One cell of a grid row: its value and the text shown for it. The text is computed once per
 * value; setting a new value marks the cell updated.
 */
public class RaptorGridCell
{
  private Object m_data;
  private boolean m_updated;
  private String m_displayValue;
  private int m_displayLength = -1;

  public RaptorGridCell()
  {
    this(null);
  }

  public RaptorGridCell(Object data)
  {
    m_data = data;
  }

  public Object getCellData()
  {
    return m_data;
  }

  public void setCellData(Object data)
  {
    m_data = data;
    m_updated = true;
    m_displayValue = null;
  }

  /**
   * @return whether the value was changed since the cell was read
   */
  public boolean isUpdated()
  {
    return m_updated;
  }

  /**
   * @param maxLength the most characters the text needs
   * @return the text shown for the value ("" for null)
   */
  public String getDisplayValue(int maxLength)
  {
    if (m_displayValue == null || m_displayLength < maxLength)
    {
      m_displayValue = computeDisplayValue(maxLength);
      m_displayLength = maxLength;
    }
    return m_displayValue;
  }

  /**
   * @return the text last computed for the value, or its plain text
   */
  protected String getCachedDisplayValue()
  {
    return m_displayValue != null ? m_displayValue : (m_data != null ? m_data.toString() : "");
  }

  protected String computeDisplayValue(int maxLength)
  {
    String text = m_data != null ? m_data.toString() : "";
    return maxLength >= 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
  }

  @Override
  public String toString()
  {
    return getDisplayValue(Integer.MAX_VALUE);
  }
}
