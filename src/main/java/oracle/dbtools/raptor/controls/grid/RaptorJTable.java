package oracle.dbtools.raptor.controls.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

/**
 * A table over fixed data that carries named string properties, e.g. a state per row that its
 * renderer reads.
 */
public class RaptorJTable extends JTable
{
  private static final long serialVersionUID = 1L;

  private final Map<String, String> m_properties = new HashMap<String, String>();

  public RaptorJTable(Object[][] rowData, Object[] columnNames)
  {
    super(rowData, columnNames);
  }

  public String getProperty(String key)
  {
    return m_properties.get(key);
  }

  public void setProperty(String key, String value)
  {
    m_properties.put(key, value);
  }
}
