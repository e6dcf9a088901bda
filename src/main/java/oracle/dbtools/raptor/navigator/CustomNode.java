package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.Map;

/**
 * A node that is no navigator node but stands for a database object all the same (e.g. one
 * built by an extension); DBObject reads the object's identity and binds from it.
 */
public interface CustomNode
{
  String getObjectType();

  String getConnType();

  String getConnectionName();

  String getObjectName();

  String getSchemaName();

  Connection getConn();

  /**
   * @return extra bind values for the object, or null
   */
  Map<String, Object> getDict();
}
