// Stand-in for the IDE host API (not rebuilt here): a node that stands for a PL/SQL object.
package oracle.ide.db.model;

public interface DBObjectPlSqlNode extends DBObjectNode
{
}
