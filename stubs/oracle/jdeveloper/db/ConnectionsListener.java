// Stand-in for the IDE host API (not rebuilt here): hears a store's connections come, go and change.
package oracle.jdeveloper.db;

import java.util.EventListener;

public interface ConnectionsListener extends EventListener
{
  void connectionAdded(ConnectionsEvent evt);

  void connectionRemoved(ConnectionsEvent evt);

  void connectionUpdated(ConnectionsEvent evt);
}
