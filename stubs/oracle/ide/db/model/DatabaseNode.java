// Stand-in for the IDE host API (not rebuilt here): a node of the database navigator tree.
package oracle.ide.db.model;

public interface DatabaseNode
{
}
