package oracle.dbtools.raptor.newscriptrunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The displays that show what compiling a PL/SQL unit from a script reports.
 */
public class PLSQL {
  private static final List<ScriptCommandListener> listeners = new CopyOnWriteArrayList<ScriptCommandListener>();

  public static void registerListener( ScriptCommandListener listener ) {
    if( !listeners.contains(listener) )
      listeners.add(listener);
  }

  public static void unregisterListener( ScriptCommandListener listener ) {
    listeners.remove(listener);
  }

  public static List<ScriptCommandListener> getListeners() {
    return listeners;
  }
}
