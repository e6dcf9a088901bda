// Stand-in for the IDE host API (not rebuilt here): logs how long named steps take (at FINE).
package oracle.ide.performance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceLogger
{
  private static final PerformanceLogger s_instance = new PerformanceLogger();
  private static final Logger LOG = Logger.getLogger(PerformanceLogger.class.getName());

  private final Map<String, Long> _starts = new ConcurrentHashMap<String, Long>();

  public static PerformanceLogger get()
  {
    return s_instance;
  }

  public void startTiming(String key)
  {
    _starts.put(key, System.nanoTime());
  }

  public void stopTiming(String key, String message)
  {
    stopTiming(key, message, 0);
  }

  /** Logs the time since startTiming when it reached the threshold (milliseconds). */
  public void stopTiming(String key, String message, long thresholdMillis)
  {
    Long start = _starts.remove(key);
    if (start != null)
    {
      long ms = (System.nanoTime() - start) / 1000000L;
      if (ms >= thresholdMillis && LOG.isLoggable(Level.FINE))
      {
        LOG.fine(key + ": " + message + " (" + ms + " ms)");
      }
    }
  }
}
