// Stand-in for the IDE host API (not rebuilt here): the ID of a data type.
package oracle.javatools.db.datatypes;

import oracle.javatools.db.DBObjectID;

public interface DataTypeID extends DBObjectID
{
  String getTypeName();
}
