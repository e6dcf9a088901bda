package oracle.dbtools.raptor.utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that database errors are offered to before they are reported.
 */
public final class SQLExceptionListenerRegistry
{
  private static final List<SQLExceptionListener> s_listeners = new CopyOnWriteArrayList<SQLExceptionListener>();

  private SQLExceptionListenerRegistry()
  {
  }

  public static void addListener(SQLExceptionListener listener)
  {
    s_listeners.add(listener);
  }

  public static void removeListener(SQLExceptionListener listener)
  {
    s_listeners.remove(listener);
  }

  /**
   * @return true when a listener dealt with the error
   */
  public static boolean handleSQLError(String connName, SQLException e)
  {
    for (SQLExceptionListener l : s_listeners)
    {
      if (l.handleSQLError(connName, e))
      {
        return true;
      }
    }
    return false;
  }
}
