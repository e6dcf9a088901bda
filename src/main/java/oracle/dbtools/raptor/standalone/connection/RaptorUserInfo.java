/*
 * Answers JSch's SSH prompts with Swing dialogs over the main IDE window. Password and passphrase
 * prompts both go through getAuthorization, which shows a masked input dialog. The entered text,
 * or null on cancel, is stored in the field the matching getter returns. Every dialog runs through
 * Worker, which runs it directly on the event-dispatch thread or hands it there and waits, so a
 * caller on another thread blocks until the user answers. Errors while showing a dialog are logged
 * rather than thrown, and the prompts then answer null or false.
 */
package oracle.dbtools.raptor.standalone.connection;

import com.jcraft.jsch.UserInfo;

import java.util.concurrent.Callable;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.dialogs.SimpleInputDialog;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Handles prompting the user for SSH passwords and such.
 */
public class RaptorUserInfo implements UserInfo {
    /**
     * Each field holds the last answer to its prompt; it is null before any prompt and after a
     * cancel.
     */
    private String mPassphrase;
    private String mPassword;
    
    private static class InputDialog extends SimpleInputDialog {
        InputDialog() {
            super(Ide.getMainWindow());
        }

        /**
         * Returns a password field, so the typed text is masked.
         */
        protected JTextComponent createInputComponent() {
            return new JPasswordField(15);
        }
    };
    
    /**
     * Returns the entered text when the dialog is confirmed, and null when it is dismissed or
     * cannot be shown.
     */
    private static String getAuthorization(final String message) {
        final Worker<String> worker = new Worker<String>() {
            public void run() {
                InputDialog dialog = new InputDialog();
                setResult
                    (dialog.show
                        (ConnectionDialogArb.getString("SSH_AUTHORIZATION_REQUIRED_TITLE"), message, null) ?
                     dialog.getInputValue() :
                     null);
            }
        };
        
        String result = null;
        try {
            result = worker.call();
        } catch (Exception e) {
            Logger.severe(RaptorUserInfo.class, e);
        }
        
        return result;
    }
    
    public String getPassphrase() {
        return mPassphrase;
    }

    public String getPassword() {
        return mPassword;
    }
    
    public boolean promptPassword(String message) {
        mPassword = getAuthorization(message);
        // A non-null answer, even an empty one, counts as given; null means the user cancelled.
        return mPassword != null;
    }

    public boolean promptPassphrase(String message) {
        mPassphrase = getAuthorization(message);
        return mPassphrase != null;
    }
    
    /**
     * Returns the user's confirmation, or false if the dialog fails to show.
     */
    public boolean promptYesNo(final String message) {
        final Worker<Boolean> worker = new Worker<Boolean>() {
            public void run() {
                setResult(MessageDialog.confirm
                          (Ide.getMainWindow(), message, 
                           ConnectionDialogArb.getString("SSH_AUTHORIZATION_TITLE"),
                           null));
            }
        };
        
        boolean result = false;
        try {
            result = worker.call();
        } catch (Exception e) {
            Logger.severe(RaptorUserInfo.class, e);
        }
        
        return result;
    }

    /**
     * Blocks the calling thread until the information dialog is closed.
     */
    public void showMessage(final String message) {
        final Worker<Void> worker = new Worker<Void>() {
            public void run() {
                MessageDialog.information
                    (Ide.getMainWindow(), message,
                     ConnectionDialogArb.getString("SSH_AUTHORIZATION_TITLE"),
                     null);
            }
        };
        
        try {
            worker.call();
        } catch (Exception e) {
            Logger.severe(RaptorUserInfo.class, e);
        }        
    }
    
    /**
     * Runnable that eases dispatching to the (AWT) event-dispatch thread and
     * returning the results back to the worker thread.
     */
    private static abstract class Worker<V> implements Callable<V>, Runnable {
        /**
         * Declared volatile so that the waiting thread reads the value written on the
         * event-dispatch thread.
         */
        volatile private V result;
        protected void setResult(V result) {
            this.result = result;
        }
        
        public V call() throws Exception {
            // Running directly when already on the event-dispatch thread is required, because
            // invokeAndWait throws when it is called from that thread.
            if (SwingUtilities.isEventDispatchThread())
                run();
            else
                SwingUtilities.invokeAndWait(this);
            // Returns null when run never calls setResult, as with showMessage.
            return result;
        }
    };
}
