// Stand-in for the IDE host API (not rebuilt here): an object of a database (schema, table, procedure, parameter...).
package oracle.javatools.db;

public interface DBObject
{
  String getName();

  void setName(String name);

  String getType();

  DBObjectID getID();

  /** The objects this one owns (a procedure's parameters); empty when none. */
  DBObject[] getOwnedObjects();

  /** Copies this object's state into target (a new object when null). */
  DBObject copyTo(DBObject target, boolean copyID);
}
