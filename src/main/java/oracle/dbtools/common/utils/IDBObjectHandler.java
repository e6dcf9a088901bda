package oracle.dbtools.common.utils;

import java.util.Map;

/**
 * Supplies the bind dictionary of a database object (the host's navigator knows more about an
 * object than its URL tells).
 */
public interface IDBObjectHandler
{
  Map<String, Object> getDictionary(BasicDBObject object);
}
