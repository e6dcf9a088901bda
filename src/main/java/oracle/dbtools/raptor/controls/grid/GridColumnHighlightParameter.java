package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;

/**
 * Marks the cells of a column in a colour (e.g. a column the query names for highlighting).
 */
public class GridColumnHighlightParameter
{
  private final String m_columnName;
  private final Color m_color;

  public GridColumnHighlightParameter(String columnName, Color color)
  {
    m_columnName = columnName;
    m_color = color;
  }

  public String getColumnName()
  {
    return m_columnName;
  }

  public Color getColor()
  {
    return m_color;
  }
}
