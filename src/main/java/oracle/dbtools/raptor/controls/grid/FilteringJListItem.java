package oracle.dbtools.raptor.controls.grid;

/**
 * A value offered in a column's filter list: the text shown in the grid, the cell value, the row
 * it came from, the SQL literal it filters on and the condition shown for it ("= 'KING'"). Items
 * are equal when their literals are, and sort by their shown text.
 */
public class FilteringJListItem implements Comparable<FilteringJListItem>
{
  private final String m_displayValue;
  private final Object m_object;
  private final int m_row;
  private final String m_value;
  private final String m_displayText;

  public FilteringJListItem(String displayValue, Object object, int row, String value, String displayText)
  {
    m_displayValue = displayValue;
    m_object = object;
    m_row = row;
    m_value = value;
    m_displayText = displayText;
  }

  public String getDisplayValue()
  {
    return m_displayValue;
  }

  public Object getObject()
  {
    return m_object;
  }

  public int getRow()
  {
    return m_row;
  }

  /**
   * @return the SQL literal of the value
   */
  public String getValue()
  {
    return m_value;
  }

  /**
   * @return the condition added after the column name: " = literal", or " IS NULL"
   */
  public String getLiteralValue()
  {
    return m_value == null || "NULL".equalsIgnoreCase(m_value) ? " IS NULL" : " = " + m_value;
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof FilteringJListItem && java.util.Objects.equals(m_value, ((FilteringJListItem) other).m_value);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hashCode(m_value);
  }

  public int compareTo(FilteringJListItem other)
  {
    String a = m_displayValue != null ? m_displayValue : "";
    String b = other.m_displayValue != null ? other.m_displayValue : "";
    return a.compareTo(b);
  }

  @Override
  public String toString()
  {
    return m_displayText != null ? m_displayText : m_displayValue;
  }
}
