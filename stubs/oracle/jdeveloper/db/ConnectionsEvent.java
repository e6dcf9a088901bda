// Stand-in for the IDE host API (not rebuilt here): a connection of a store was added, removed, changed or disconnected.
package oracle.jdeveloper.db;

import java.util.EventObject;

public class ConnectionsEvent extends EventObject
{
  private final String _name;
  private final String _originalName;

  public ConnectionsEvent(DatabaseConnections source, String name, String originalName)
  {
    super(source);
    _name = name;
    _originalName = originalName;
  }

  /** The connection's (new) name. */
  public String getName()
  {
    return _name;
  }

  /** The name before a rename; the name itself otherwise. */
  public String getOriginalName()
  {
    return _originalName;
  }

  public String getStoreName()
  {
    return ((DatabaseConnections) getSource()).getStoreName();
  }
}
