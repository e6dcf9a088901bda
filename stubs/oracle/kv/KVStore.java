// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a store of tables.
package oracle.kv;

import oracle.kv.table.TableAPI;

public interface KVStore
{
  TableAPI getTableAPI();

  void close();
}
