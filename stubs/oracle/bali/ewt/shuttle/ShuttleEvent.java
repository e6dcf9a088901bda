// Stand-in for the maker's EWT widget library (not rebuilt here): items moved, removed or reordered in a shuttle.
package oracle.bali.ewt.shuttle;

import java.util.EventObject;
import java.util.List;

public class ShuttleEvent extends EventObject
{
  private final List<?> _items;

  public ShuttleEvent(Shuttle source, List<?> items)
  {
    super(source);
    _items = items;
  }

  public List<?> getItems()
  {
    return _items;
  }
}
