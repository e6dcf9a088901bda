// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; hands out the store of a name; each name has one store for the life of the program.
package oracle.kv;

import java.util.HashMap;
import java.util.Map;

import oracle.kv.table.TableAPI;

public final class KVStoreFactory
{
  private static final Map<String, TableAPI> STORES = new HashMap<>();

  private KVStoreFactory()
  {
  }

  public static synchronized KVStore getStore(KVStoreConfig config)
  {
    TableAPI tables = STORES.computeIfAbsent(config.getStoreName(), name -> TableAPI.inMemory());
    return new KVStore()
    {
      @Override
      public TableAPI getTableAPI()
      {
        return tables;
      }

      @Override
      public void close()
      {
      }
    };
  }
}
