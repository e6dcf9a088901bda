// Stand-in for the IDE host API (not rebuilt here): hears connection stores come and go.
package oracle.jdeveloper.db;

import java.util.EventListener;

public interface StoreListener extends EventListener
{
  void storeAdded(String storeName);

  void storeRemoved(String storeName);
}
