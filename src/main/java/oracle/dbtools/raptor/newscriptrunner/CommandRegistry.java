/*
 * Keeps a static, process-wide list of command listeners that the script executor calls around
 * every command. Begin and end events reach all listeners and are shielded from their runtime
 * failures, whereas handling stops at the first listener that claims the command.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The command listeners that every script run consults.
 */
public class CommandRegistry {
  /**
   * A copy-on-write list lets listeners register or unregister while a fire loop iterates, because
   * each loop walks a snapshot.
   */
  private static final List<CommandListener> listeners = new CopyOnWriteArrayList<CommandListener>();

  /**
   * Adding the same listener twice has no effect, so it never sees an event twice.
   */
  public static void addListener( CommandListener listener ) {
    if( !listeners.contains(listener) )
      listeners.add(listener);
  }

  public static void removeListener( CommandListener listener ) {
    listeners.remove(listener);
  }

  /**
   * A runtime failure in one listener is logged as a warning and does not stop the listeners after
   * it.
   */
  public static void fireBeginListeners( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd ) {
    for( CommandListener l : listeners )
      try {
        l.beginEvent(conn, ctx, cmd);
      } catch( RuntimeException e ) {
        Logger.getLogger(CommandRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
      }
  }

  /**
   * True when a listener ran the command.
   */
  public static boolean fireListeners( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd ) {
    // Listeners are asked in registration order, and the first to return true stops the walk.
    // Unlike begin and end, a runtime failure here is not caught and propagates to the caller.
    for( CommandListener l : listeners )
      if( l.handleEvent(conn, ctx, cmd) )
        return true;
    return false;
  }

  public static void fireEndListeners( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd ) {
    for( CommandListener l : listeners )
      try {
        l.endEvent(conn, ctx, cmd);
      } catch( RuntimeException e ) {
        Logger.getLogger(CommandRegistry.class.getName()).log(Level.WARNING, e.getMessage(), e);
      }
  }
}
