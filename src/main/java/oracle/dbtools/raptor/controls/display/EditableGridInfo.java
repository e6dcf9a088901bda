package oracle.dbtools.raptor.controls.display;

import java.util.List;
import java.util.Map;

/**
 * Where the rows of an editable grid come from: its query with the binds it ran with, and the
 * table its rows are written back to.
 */
public class EditableGridInfo
{
  private final String m_sql;
  private final List<?> m_bindList;
  private final Map<String, ?> m_bindMap;
  private final String m_tableName;

  public EditableGridInfo(String sql, List<?> bindList, Map<String, ?> bindMap, String tableName)
  {
    m_sql = sql;
    m_bindList = bindList;
    m_bindMap = bindMap;
    m_tableName = tableName;
  }

  public String getSql()
  {
    return m_sql;
  }

  public List<?> getBindList()
  {
    return m_bindList;
  }

  public Map<String, ?> getBindMap()
  {
    return m_bindMap;
  }

  public String getTableName()
  {
    return m_tableName;
  }
}
