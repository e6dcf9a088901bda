package oracle.dbtools.util.objectpriv;

import oracle.dbtools.raptor.utils.DBObject;

/**
 * Whether the user of a connection may create, alter or drop an object of one type.
 */
public interface IObjectCheck
{
  boolean canCreate(DBObject dbObject);

  boolean canAlter(DBObject dbObject);

  boolean canDrop(DBObject dbObject);
}
