// Stand-in for the IDE host API (not rebuilt here): a parameter of a procedure or function.
package oracle.javatools.db;

public interface PlSqlParameter extends DBObject
{
  /** A DataTypeID, or a ReferenceID for a parameter anchored with %TYPE. */
  DBObjectID getDataTypeID();
}
