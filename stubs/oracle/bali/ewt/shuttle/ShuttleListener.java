// Stand-in for the maker's EWT widget library (not rebuilt here): hears what a shuttle does.
package oracle.bali.ewt.shuttle;

import java.util.EventListener;

public interface ShuttleListener extends EventListener
{
  void shuttleItemsMoved(ShuttleEvent event);

  void shuttleItemsRemoved(ShuttleEvent event);

  void shuttleItemsReordered(ShuttleEvent event);
}
