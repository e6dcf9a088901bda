/*
 * Database object descriptor that also names the DBObjectInstance class associated with its
 * objects.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;

public interface XmlDBObject extends DatabaseObject
{
    Class<? extends DBObjectInstance> getDBObjectInstanceClass();
}
