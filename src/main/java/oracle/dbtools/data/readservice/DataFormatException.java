package oracle.dbtools.data.readservice;

/**
 * A data row that does not fit the file's format, e.g. an enclosure left open. Holds the
 * 1-based position of the fault, the raw row and the values read up to it.
 */
public class DataFormatException extends Exception
{
  private static final long serialVersionUID = 1L;
  private final int m_position;
  private final String m_row;
  private final String[] m_values;

  public DataFormatException(String message, int position, String row, String[] values)
  {
    super(message);
    m_position = position;
    m_row = row;
    m_values = values;
  }

  public int getPosition()
  {
    return m_position;
  }

  public String getLine()
  {
    return m_row;
  }

  public String[] getColumns()
  {
    return m_values;
  }
}
