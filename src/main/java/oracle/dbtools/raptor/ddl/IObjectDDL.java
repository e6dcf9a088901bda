package oracle.dbtools.raptor.ddl;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Generates the DDL of the objects of one type: their CREATE statement, the script form used by
 * exports and copies, their grants, and the list of such objects in a schema. DDLRegistry hands
 * out a new instance per use.
 */
public interface IObjectDDL
{
  String getDDL(BasicDBObject dbobj) throws Exception;

  /**
   * @param options the mode of the DDL, e.g. "DEP" for a table with its dependents
   */
  String getDDL(BasicDBObject dbobj, String options) throws Exception;

  String getScriptDDL(BasicDBObject dbobj) throws Exception;

  /**
   * @return the DDL that recreates the object in another schema or database
   */
  String getCopyDDL(BasicDBObject dbobj) throws Exception;

  String getGrantsDDL(BasicDBObject dbobj) throws Exception;

  /**
   * @return the objects of that type in the schema
   */
  ArrayList<? extends BasicDBObject> getSchemaObjects(Connection conn, String schema, String objectType) throws Exception;

  /**
   * @param filter a condition on the rows, for generators of data
   */
  void setFilter(String filter);

  default String getScriptDDL(DBObject dbobj) throws Exception
  {
    return getScriptDDL((BasicDBObject) dbobj);
  }

  default String getCopyDDL(DBObject dbobj) throws Exception
  {
    return getCopyDDL((BasicDBObject) dbobj);
  }

  default String getGrantsDDL(DBObject dbobj) throws Exception
  {
    return getGrantsDDL((BasicDBObject) dbobj);
  }
}
