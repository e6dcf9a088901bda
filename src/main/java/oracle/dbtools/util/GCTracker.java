package oracle.dbtools.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Follows objects that should be garbage collected once they are no longer in use (to find
 * leaks): each object tracked under a label is reported when the collector has reclaimed it; what
 * is still alive after a collection is listed on request.
 */
public final class GCTracker
{
  private static final GCTracker INSTANCE = new GCTracker();

  private final ReferenceQueue<Object> m_queue = new ReferenceQueue<Object>();
  private final Map<Reference<?>, String> m_tracked = new ConcurrentHashMap<Reference<?>, String>();

  private GCTracker()
  {
  }

  public static GCTracker getInstance()
  {
    return INSTANCE;
  }

  /**
   * Follows the object until it is collected.
   */
  public void track(Object referent, String label)
  {
    m_tracked.put(new WeakReference<Object>(referent, m_queue), label);
  }

  /**
   * Reports (in the log) the tracked objects that have been collected since the last poll and
   * the number still alive.
   */
  public void pollReferentReapQueue()
  {
    Reference<?> ref;
    int reaped = 0;
    while ((ref = m_queue.poll()) != null)
    {
      String label = m_tracked.remove(ref);
      Logger.fine(GCTracker.class, "collected: " + label);
      reaped++;
    }
    Logger.fine(GCTracker.class, reaped + " collected, " + m_tracked.size() + " still alive");
  }
}
