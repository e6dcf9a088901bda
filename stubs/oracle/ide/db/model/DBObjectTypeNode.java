// Stand-in for the IDE host API (not rebuilt here): a node that has a database object type.
package oracle.ide.db.model;

public interface DBObjectTypeNode
{
  String getObjectType();
}
