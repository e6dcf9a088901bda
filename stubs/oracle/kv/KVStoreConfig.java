// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; where a store is (its name and helper hosts; the hosts are not dialled).
package oracle.kv;

import java.util.List;

public class KVStoreConfig
{
  private final String storeName;
  private final List<String> helperHosts;

  public KVStoreConfig(String storeName, String... helperHostPort)
  {
    this.storeName = storeName;
    this.helperHosts = List.of(helperHostPort);
  }

  public String getStoreName()
  {
    return storeName;
  }

  public List<String> getHelperHosts()
  {
    return helperHosts;
  }
}
