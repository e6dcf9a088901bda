package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One re-entrant lock per connection. A lock request that finds the connection busy waits for it;
 * unless the caller asked to wait, {@link #prompt} is asked first whether to wait at all.
 */
public class DefaultLockManager extends LockManager
{
  /** How long a request waits quietly before asking whether to go on waiting (ms). */
  private static final long QUIET_WAIT = 1000;

  private final Map<Connection, ReentrantLock> m_locks = new WeakHashMap<Connection, ReentrantLock>();

  private synchronized ReentrantLock lockOf(Connection conn)
  {
    ReentrantLock lock = m_locks.get(conn);
    if (lock == null)
    {
      lock = new ReentrantLock();
      m_locks.put(conn, lock);
    }
    return lock;
  }

  @Override
  protected boolean lockImpl(Connection conn, boolean wait)
  {
    ReentrantLock lock = lockOf(conn);
    try
    {
      if (lock.tryLock(wait ? 0 : QUIET_WAIT, TimeUnit.MILLISECONDS))
      {
        return true;
      }
      if (!wait && !prompt(conn))
      {
        return false;
      }
      lock.lockInterruptibly();
      return true;
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  protected void unlockImpl(Connection conn)
  {
    ReentrantLock lock = lockOf(conn);
    if (lock.isHeldByCurrentThread())
    {
      lock.unlock();
    }
  }

  @Override
  protected boolean checkLockImpl(Connection conn)
  {
    return lockOf(conn).isHeldByCurrentThread();
  }

  @Override
  protected boolean tryLockImpl(Connection conn, long timeout)
  {
    try
    {
      return lockOf(conn).tryLock(timeout, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  @Override
  protected ReentrantLock getLockImpl(Connection conn)
  {
    return lockOf(conn);
  }

  /**
   * Asked when the connection stays busy: true to go on waiting for it. This one always waits.
   */
  protected boolean prompt(Connection connection)
  {
    return true;
  }
}
