/*
 * An exception type for the database copy feature that can also ask the user, in a modal dialog,
 * whether to go on after an error. The dialog always runs on the Swing event thread. The answer is
 * stored in an instance field and returned as one of the CONFIRM codes.
 */
package oracle.dbtools.raptor.databasecopy;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

@SuppressWarnings("serial")
public class DatabaseCopyException extends Exception {    
    
    public DatabaseCopyException() {
        super();       
    }
       
    /**
     * The codes that askContinueOnError returns.
     */
    public static final int CONFIRM_NO       = 0;
    public static final int CONFIRM_YES      = 1;
    public static final int CONFIRM_ROLLBACK = 2;

    /**
     * Shows a confirm-or-cancel dialog with errMsg and maps its result: -1 to ROLLBACK, 0 to NO, 1
     * to YES. Any other result leaves the earlier answer, and a dialog exception gives NO. On the
     * event thread it runs directly. Otherwise invokeAndWait blocks until the user answers.
     */
    public int askContinueOnError(String errMsg) throws Throwable {                        
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                
                try {                                                          
                    switch (MessageDialog.confirmOrCancel(Ide.getMainWindow(), errMsg, CopyPanelArb.getString(CopyPanelArb.DBCOPY_SHORT_NAME), null)) {
                    case -1:
                        m_userSelection = DatabaseCopyException.CONFIRM_ROLLBACK;
                        break;
                    case 0:
                        m_userSelection = DatabaseCopyException.CONFIRM_NO;
                        break;
                    case 1:
                        m_userSelection = DatabaseCopyException.CONFIRM_YES;
                    }
                    
                } catch (Exception ex) {                    
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                    m_userSelection = DatabaseCopyException.CONFIRM_NO; 
                }
            }            
        };
                
        if (SwingUtilities.isEventDispatchThread())
            runnable.run(); 
        else
        {
            try {
                SwingUtilities.invokeAndWait(runnable);                
            } catch (InvocationTargetException e) 
            {
                
            }
        }
        
        return m_userSelection;
    }
    
    /**
     * Shared by the caller and the dialog runnable. It starts as NO and keeps its last value
     * between calls.
     */
    private int m_userSelection = DatabaseCopyException.CONFIRM_NO;
}
