// Stand-in for the IDE host API (not rebuilt here): a node that stands for a database object.
package oracle.ide.db.model;

public interface DBObjectNode extends DatabaseNode
{
}
