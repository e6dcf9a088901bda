package oracle.dbtools.raptor.controls.grid;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.javatools.db.DBException;

/**
 * The grid model of a query on any JDBC database (the one used when no model is registered for
 * the connection's driver): the grid's filters, and its sort as an ORDER BY around the query.
 */
public class TPDBResultSetModel extends ResultSetTableModel
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void init(String sql, String connectionName, List<?> binds, Map<String, ?> bindMap)
  {
    super.init(sql, connectionName, binds, bindMap);
  }

  public String getModifiedSql()
  {
    if (_sql == null)
    {
      return null;
    }
    StringBuilder sql = new StringBuilder(_rstmsql.getModifiedSql());
    String sort = getSortString();
    if (sort != null && sort.trim().length() > 0)
    {
      sql.insert(0, "select * from (\n");
      sql.append("\n ) sub1 order by ").append(sort);
    }
    return RSTMSql.sanitizeSql(sql.toString());
  }

  @Override
  protected PreparedStatement prepareStatement() throws SQLException, DBException
  {
    String sql = getModifiedSql();
    if (sql == null || sql.trim().length() == 0 || getConnection() == null)
    {
      return null;
    }
    PreparedStatement ps = getConnection().prepareStatement(sql);
    if (getBindList() != null && getBindList().size() > 0)
    {
      DBUtil.bind(ps, getBindList());
    }
    else if (getBindMap() != null && getBindMap().size() > 0)
    {
      DBUtil.bind(sql, ps, getBindMap());
    }
    return ps;
  }
}
