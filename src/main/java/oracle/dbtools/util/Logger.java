package oracle.dbtools.util;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Static logging front end over java.util.logging. Each call names the class it logs for; the
 * record goes to the java.util.logging logger of that class's name. A throwable given as the
 * message is logged with its own text and stack.
 */
public final class Logger
{
  private Logger()
  {
  }

  public static void severe(Class<?> clazz, Object msg)
  {
    log(clazz, Level.SEVERE, msg, null);
  }

  public static void severe(Class<?> clazz, Object msg, Throwable t)
  {
    log(clazz, Level.SEVERE, msg, t);
  }

  public static void warn(Class<?> clazz, Object msg)
  {
    log(clazz, Level.WARNING, msg, null);
  }

  public static void warn(Class<?> clazz, Object msg, Throwable t)
  {
    log(clazz, Level.WARNING, msg, t);
  }

  public static void info(Class<?> clazz, Object msg)
  {
    log(clazz, Level.INFO, msg, null);
  }

  public static void info(Class<?> clazz, Object msg, Throwable t)
  {
    log(clazz, Level.INFO, msg, t);
  }

  public static void fine(Class<?> clazz, Object msg)
  {
    log(clazz, Level.FINE, msg, null);
  }

  public static void finer(Class<?> clazz, Object msg)
  {
    log(clazz, Level.FINER, msg, null);
  }

  /**
   * For exceptions that are expected and dropped on purpose: kept at the finest level only.
   */
  public static void ignore(Class<?> clazz, Throwable t)
  {
    log(clazz, Level.FINEST, t, null);
  }

  private static void log(Class<?> clazz, Level level, Object msg, Throwable t)
  {
    String name = clazz != null ? clazz.getName() : Logger.class.getName();
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name);
    if (!logger.isLoggable(level))
    {
      return;
    }
    Throwable thrown = t;
    String text;
    if (msg instanceof Throwable)
    {
      Throwable m = (Throwable) msg;
      if (thrown == null)
      {
        thrown = m;
      }
      text = m.getLocalizedMessage() != null ? m.getLocalizedMessage() : m.getClass().getName();
    }
    else
    {
      text = String.valueOf(msg);
    }
    LogRecord record = new LogRecord(level, text);
    record.setLoggerName(name);
    record.setSourceClassName(name);
    record.setThrown(thrown);
    logger.log(record);
  }
}
