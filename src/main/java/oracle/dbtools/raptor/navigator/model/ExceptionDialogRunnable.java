/*
 * Holds a failure and a message pattern, and when run shows an error dialog titled with the
 * ERROR_CONNECTING string, parented on the IDE main window.
 */
package oracle.dbtools.raptor.navigator.model;

import java.awt.Frame;
import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.jdeveloper.db.ConnectionException;

/**
 * This class shows an error dialog.
 * 
 */
public final class ExceptionDialogRunnable implements Runnable {
    
    Throwable m_ex;
    String m_msg;
    
    /**
     * Unwrapping continues while the throwable is a ConnectionException or DBException whose cause
     * is an Exception; a null or Error cause stops it, so m_ex can still be one of these wrappers.
     */
    public ExceptionDialogRunnable(String msg, Throwable e) {
        // unwrap ConnectionException and DBException to their underlying exception cause
        while (e instanceof ConnectionException || e instanceof DBException) {
            Throwable e1 = e.getCause();
            if (e1 instanceof Exception) {
                e = e1;
            } else {
                break;
            }
        }
        m_ex = e;
        m_msg = msg;
        return;
    }

    @Override
    public void run() {
        String msg;
        String title = CommonArb.getString("ERROR_CONNECTING");
        Frame parent = IdeUtil.getMainWindow();

        // SQL errors get the SQL error dialog; everything else goes to the generic exception
        // dialog.
        if (m_ex instanceof SQLException) {
            SQLErrorDialog.showErrorDialog(null, parent, title, (SQLException)m_ex);
        } else {
            if (m_ex instanceof ConnectionException) {
                // Only a ConnectionException left after unwrapping uses m_msg as a pattern, with
                // its localized message as argument {0}.
                msg = java.text.MessageFormat.format(m_msg, new Object[] {m_ex.getLocalizedMessage()});
            } else {
                msg = m_ex.getLocalizedMessage();
            }
            ExceptionDialog.showExceptionDialog(parent, m_ex, title, msg, null);
        }
    }
    
}
