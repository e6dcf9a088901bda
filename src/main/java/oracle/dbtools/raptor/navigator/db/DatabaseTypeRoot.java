package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.ConnectionOwner;
import oracle.ide.model.Connections;

public abstract class DatabaseTypeRoot extends Connections
  implements ConnectionOwner, ConnectionFolderOwner, Uncollapsable
{
  protected DatabaseTypeRoot()
  {
  }

  // heavier owners sort first, ties are ordered by key
  @Override
  public final int compareTo(ConnectionOwner owner)
  {
    if (owner == this)
    {
      return 0;
    }
    // Heavier owners sort first. For example, this weight 2 against an owner of weight 5 gives 3,
    // so this sorts after it.
    int result = owner.getWeight() - getWeight();
    if (result == 0)
    {
      // Equal weights fall back to key order, so distinct owners compare as 0 only when their keys
      // match.
      result = getKey().compareTo(owner.getKey());
    }
    return result;
  }

  // Required implementation
  public abstract String getDatabaseType();

  public String getID()
  {
    return "DEFAULT";
  }

}

// end of class DatabaseTypeRoot
