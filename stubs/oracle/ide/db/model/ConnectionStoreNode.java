// Stand-in for the IDE host API (not rebuilt here): a node that holds the connections of a connection store.
package oracle.ide.db.model;

public interface ConnectionStoreNode
{
}
