// Stand-in for the IDE host API (not rebuilt here): may refuse a disconnect and hears that one happened.
package oracle.jdeveloper.db;

import java.util.EventListener;

public interface DisconnectListener extends EventListener
{
  /** False refuses the disconnect (not asked when it is forced). */
  boolean canDisconnect(ConnectionsEvent evt);

  void connectionDisconnected(ConnectionsEvent evt);
}
