/*
 * Reacts to four specific SQL error codes by offering to reconnect the named connection and
 * ignores all other codes. For those codes, handleSQLError releases any lock on the connection,
 * runs reconnect on the Swing event thread and waits for it to finish, then restores the lock.
 */
package oracle.dbtools.raptor.utils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.javatools.db.DBException;

public class ClosedConnectionListener implements SQLExceptionListener {

    public boolean handleSQLError(final String connName, final SQLException e) {
        // Only the four codes below are handled, and each returns true; any other code returns
        // false without side effects.
        switch(e.getErrorCode()) {
        case 1012:
        case 2396:
        case 2399:
        case 17008:
                final boolean isLocked = Connections.getInstance().checkLock(connName);
                if(isLocked){
                    // The lock is dropped while reconnecting and taken again in the finally block,
                    // even when reconnecting throws.
                    Connections.getInstance().unlock(connName);
                }
            try {
                Runnable reconnector = new Runnable() {
                    public void run() {
                        reconnect(connName,e);
                        }
                    };
                    // Reconnect always runs on the event thread, directly when already there and
                    // otherwise through invokeAndWait, which blocks this thread until it finishes.
                    if(SwingUtilities.isEventDispatchThread()) {
                        reconnector.run();
                    }else {
                    SwingUtilities.invokeAndWait(reconnector);
                }
            } catch(InterruptedException ie) {
                // Restores the interrupt flag so that callers can still see the interruption.
                Thread.currentThread().interrupt();
            } catch(InvocationTargetException ite) {
                // Exceptions thrown by reconnect on the event thread arrive wrapped, so they are
                // logged by their cause.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, String.valueOf(ite.getCause()), ite.getCause());
            } finally {
                if(isLocked){
                    Connections.getInstance().lock(connName);
                }
            }
            return true;
        default:
            break;
        }
        return false;
    }
    
    public void reconnect(String connName, SQLException e) {
            // The message starts with ORA- and the error code, so code 17008 gives "ORA-17008"
            // followed by a localized text. The connection is reset only when the handler returns
            // true.
            boolean ch=ExceptionHandler.handleExceptionWithAction(e,
                                                              "ORA-"+e.getErrorCode()+
                                                                      Messages.getString("ClosedConnectionListener.1"),
                                                                  Messages.getString("ClosedConnectionListener.2"),
                                                              null);
            if(ch) {
                //Actually try to close too.
                Connections.getInstance().closeConnection(connName,true);
                //ask for the connection again, this may or may not work depending upon
                // how the database went down
                try {
                    // After the close, the connection is requested again; a DBException from that
                    // request is logged with its first stack frame as the message.
                    Connections.getInstance().getConnection(connName, true);
            }catch(DBException e1) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING,e1.getStackTrace()[0].toString(),e1);
                }
            }
    }

}
