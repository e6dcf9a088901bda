package oracle.dbtools.extract.models;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.DBUtil;

/**
 * The SQL an extract object's data is read with: the query (and its forms with and without LOB
 * columns), its binds, and a result set cloned from a grid, which the model closes when it owns
 * it.
 */
public class ExtractObjectSqlModel
{
  private String _sql;
  private String _rawSql;
  private String _sqlLobs;
  private String _sqlNoLobs;
  private String _columns;
  private Map<String, ?> _bindMap;
  private List<?> _bindList;
  private ResultSet _clonedRS;
  private boolean _extractOwnedRS;
  private boolean _dataPrepared;
  private boolean _vertical;
  private boolean _sqlExtendable = true;

  public String getSql() { return _sql; }
  public void setSql(String sql) { _sql = sql; }
  public String getRawSql() { return _rawSql; }
  public void setRawSql(String sql) { _rawSql = sql; }
  public String getSqlLobs() { return _sqlLobs; }
  public void setSqlLobs(String sql) { _sqlLobs = sql; }
  public String getSqlNoLobs() { return _sqlNoLobs; }
  public void setSqlNoLobs(String sql) { _sqlNoLobs = sql; }
  public String getColumns() { return _columns; }
  public void setColumns(String columns) { _columns = columns; }
  public Map<String, ?> getBindMap() { return _bindMap; }
  public void setBindMap(Map<String, ?> binds) { _bindMap = binds; }
  public List<?> getBindList() { return _bindList; }
  public void setBindList(List<?> binds) { _bindList = binds; }
  public boolean isDataPrepared() { return _dataPrepared; }
  public void isDataPrepared(boolean v) { _dataPrepared = v; }
  public boolean isVertical() { return _vertical; }
  public void isVertical(boolean v) { _vertical = v; }
  public boolean isSqlExtendable() { return _sqlExtendable; }
  public void isSqlExtendable(boolean v) { _sqlExtendable = v; }
  public boolean isExtractOwnedRS() { return _extractOwnedRS; }

  /**
   * @param owned true when the cloned result set is this model's to close
   */
  public void isExtractOwnedRS(boolean owned)
  {
    _extractOwnedRS = owned;
  }

  public ResultSet getClonedRS()
  {
    return _clonedRS;
  }

  /**
   * Replaces the cloned result set, closing the one before if the model owned it.
   */
  public void setClonedRS(ResultSet rs)
  {
    if (_clonedRS != null && _clonedRS != rs && _extractOwnedRS)
    {
      DBUtil.closeResultSet(_clonedRS);
    }
    _clonedRS = rs;
  }
}
