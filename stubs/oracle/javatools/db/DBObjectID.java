// Stand-in for the IDE host API (not rebuilt here): the identity of a database object.
package oracle.javatools.db;

public interface DBObjectID
{
  /** The object this ID stands for. */
  DBObject resolveID() throws DBException;
}
