// Stand-in for the IDE host API (not rebuilt here): a node of the database navigator tree that belongs to a connection.
package oracle.ide.db.model;

public interface DatabaseNode
{
  /** The qualified name of the node's connection. */
  String getConnectionName();
}
