// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store.
package oracle.kv;

public interface KVStore
{
}
