package oracle.dbtools.extract.models;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.insight.BasicTabCol;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.format.IResultsFormatterWrapper;
import oracle.dbtools.raptor.format.SQLFormatterWrapper;

/**
 * Reads an extract object's data with a query over its database object: all of its columns, with
 * the object's binds, on its source connection.
 */
public class BasicExtractSqlHandler implements IExtractSqlHandler
{
  @Override
  public String getInternalTableName(ExtractObject obj)
  {
    BasicDBObject dbo = obj.getDBObject();
    if (dbo != null && dbo.getObjectName() != null)
    {
      return dbo.getObjectName();
    }
    return ExtractResources.getString("EO_DEFAULT_EXPORT_NAME"); //$NON-NLS-1$
  }

  @Override
  public IResultsFormatterWrapper getDataProvider(ExtractObject obj) throws Exception
  {
    ExtractObjectSqlModel sqlModel = obj.getSqlModel();
    if (sqlModel.getSql() == null)
    {
      initSqlForDBO(obj);
      scrubColList(obj);
    }
    return new SQLFormatterWrapper(obj.getSourceConnName(), sqlModel.getSql(), sqlModel.getBindMap());
  }

  /**
   * Sets the model's query to all rows of the object's table or view.
   */
  protected void initSqlForDBO(ExtractObject obj)
  {
    ExtractObjectSqlModel sqlModel = obj.getSqlModel();
    BasicDBObject dbo = obj.getDBObject();
    String sql = "select * from " + DBUtil.addDoubleQuote(dbo.getSchemaName()) + "." + DBUtil.addDoubleQuote(dbo.getObjectName()); //$NON-NLS-1$ //$NON-NLS-2$
    sqlModel.setSql(sql);
    sqlModel.setRawSql(sql);
    sqlModel.setBindMap(obj.getBindMap());
    sqlModel.setBindList(obj.getBindList());
    sqlModel.isSqlExtendable(true);
  }

  protected void scrubColList(ExtractObject obj)
  {
    scrubColList(obj, null);
  }

  /**
   * Sets the forms of the query with and without LOB columns. The basic query selects every
   * column, so both are the query itself.
   *
   * @param colHide the columns to leave out, or null
   */
  protected void scrubColList(ExtractObject obj, BasicTabCol colHide)
  {
    ExtractObjectSqlModel sqlModel = obj.getSqlModel();
    sqlModel.setSqlLobs(sqlModel.getSql());
    sqlModel.setSqlNoLobs(sqlModel.getSql());
  }
}
