package oracle.dbtools.db;

import java.sql.Connection;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises the use of a database connection between threads: a task holds the connection's
 * lock while it runs statements on it. Locks are re-entrant: a thread may lock a connection it
 * holds, and must unlock it as often. The static methods use the lock manager of
 * {@link ConnectionSupport}.
 */
public abstract class LockManager
{
  /**
   * Locks the connection, waiting while another thread holds it.
   */
  public static boolean lock(Connection conn)
  {
    return lock(conn, true);
  }

  /**
   * Locks the connection. When another thread holds it and wait is false, the user may be asked
   * first whether to wait (see {@link DefaultLockManager#prompt}); false when they decline.
   */
  public static boolean lock(Connection conn, boolean wait)
  {
    return conn != null && ConnectionSupport.getLockManager().lockImpl(conn, wait);
  }

  public static void unlock(Connection conn)
  {
    if (conn != null)
    {
      ConnectionSupport.getLockManager().unlockImpl(conn);
    }
  }

  /**
   * @return true when the current thread holds the connection's lock
   */
  public static boolean checkLock(Connection conn)
  {
    return conn != null && ConnectionSupport.getLockManager().checkLockImpl(conn);
  }

  /**
   * Locks the connection if that is possible within the timeout (milliseconds).
   */
  public static boolean tryLock(Connection conn, long timeout)
  {
    return conn != null && ConnectionSupport.getLockManager().tryLockImpl(conn, timeout);
  }

  /**
   * @return the connection's lock itself (e.g. to see whether any thread holds it)
   */
  public static ReentrantLock getLock(Connection conn)
  {
    return ConnectionSupport.getLockManager().getLockImpl(conn);
  }

  /**
   * Runs the work while holding the connection's lock.
   */
  public static <T> T executeWithLock(Connection conn, Callable<T> work) throws Exception
  {
    boolean held = checkLock(conn);
    if (!held && !lock(conn))
    {
      throw new IllegalStateException("Connection is not available");
    }
    try
    {
      return work.call();
    }
    finally
    {
      if (!held)
      {
        unlock(conn);
      }
    }
  }

  protected abstract boolean lockImpl(Connection conn, boolean wait);

  protected abstract void unlockImpl(Connection conn);

  protected abstract boolean checkLockImpl(Connection conn);

  protected abstract boolean tryLockImpl(Connection conn, long timeout);

  protected abstract ReentrantLock getLockImpl(Connection conn);
}
