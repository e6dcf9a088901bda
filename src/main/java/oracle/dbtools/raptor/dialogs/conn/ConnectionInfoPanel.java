/*
 * Asks the user for a connection's user name and password and writes them back into the
 * connection's Properties. promptForConnection runs a Prompter on the Swing event thread. The
 * Prompter picks a prompt UI, either an extension-registered ConnectionPromptUI whose key matches
 * SQLDEV_PROMPT_KEY or this panel, fills it from the properties and shows it in a one-page dialog.
 * When the dialog is closed with OK, commit copies the fields into the properties, and a
 * TraversalException vetoes the close. A cancelled dialog surfaces to the caller as
 * ConnectionCanceledException.
 */
package oracle.dbtools.raptor.dialogs.conn;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Properties;

import javax.ide.extension.ElementName;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.LazyClassAdapter;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.data.HashStructure;
import oracle.javatools.util.ModelUtil;

public class ConnectionInfoPanel extends JPanel implements ConnectionPromptUI {
	  private static final String NS = "http://xmlns.oracle.com/sqldeveloper/sqldev-prompt";
	    
	  /**
	   * Extensions register prompt hooks under this element; each prompt child carries key and
	   * classname attributes.
	   */
	  public static final ElementName ELEMENT_NAME = new ElementName( NS, "sqldev-prompt-hook");
	    
	  private static final String PROMPT_ELEMENT = "prompt";
	  private static final String KEY_ATTRIBUTE = "key";
	  private static final String CLS_ATTRIBUTE = "classname";

    /**
     * Walks the registered prompt entries and instantiates the class of the first entry whose key
     * equals the given one. It returns null when there is no hook, no entry list or no match.
     */
    private static ConnectionPromptUI getPromptUI(String key ) {
    	ConnectionPromptUI ui = null;
    	HashStructureHook hook =  (HashStructureHook) ExtensionRegistry.getExtensionRegistry().getHook( ELEMENT_NAME );

        if ( hook != null ) {
        	HashStructure hsProc = hook.getHashStructure();    	
        	List<HashStructure> procs = hsProc.getAsList( PROMPT_ELEMENT);
        
        	if ( procs != null ) {
        		for (HashStructure proc : procs ) {
        			String s = proc.getString( KEY_ATTRIBUTE );
        			if ( ModelUtil.areEqual( key, s ) ) {
        				// LazyClassAdapter creates an instance of the class named by the classname
        				// attribute, typed as ConnectionPromptUI.
        				ui = LazyClassAdapter.getInstance( proc).createInstance( ConnectionPromptUI.class, CLS_ATTRIBUTE );
        				break;
        			}
     			}
        	}
        } 
    	
    	return ui;
    }
    
    
    /**
     * Falls back to this panel when no key is set or no UI is registered for it. In either case
     * init fills the UI from desc before it is shown.
     */
    private static ConnectionPromptUI  createPanel( Properties desc ) {
    	ConnectionPromptUI  ui = null;
    	
    	String key = desc.getProperty( "SQLDEV_PROMPT_KEY" );
    	if ( key != null ) {
    		ui = getPromptUI( key );    		
    	}
    	
    	if ( ui == null ) {    			
    		ui = new ConnectionInfoPanel();
    	}
 
    	ui.init( desc );
    	return ui;
    }
    
    private static final class Prompter implements Runnable {
        Prompter(Properties desc) {
            super();
            this.desc=desc;
        }
        /**
         * Read by promptForConnection only after run has finished.
         */
        boolean isCanceled() {
            return canceled;
        }
        public void run() {
        	final ConnectionPromptUI panel = createPanel(desc);
        	
            Component comp = panel.getComponent();
        	
            String cnName = desc.getProperty("ConnName"); //$NON-NLS-1$
            final String title;
            // The title names the connection's display name when ConnName is set, and otherwise
            // uses a title without a name.
            if (cnName!=null) {
                title=CreateDialogArb.format("CONNECT_INFO_TITLE", Connections.getDisplayName(cnName));
            } else {
                title=CreateDialogArb.getString("CONNECT_INFO_TITLE_NO_NAME");
            }
            JEWTDialog dlg=OnePageWizardDialogFactory.createJEWTDialog(comp, panel.getInitialFocus(), title);
            dlg.addVetoableChangeListener(new VetoableChangeListener() {
                public void vetoableChange(PropertyChangeEvent evt)
                    throws PropertyVetoException {
                    // Only a close with a new value of TRUE commits. Throwing the veto keeps the
                    // dialog open, so the user can correct input such as an empty user name.
                    if ("closed".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())) { //$NON-NLS-1$
                        try {
                            panel.commit(desc);
                        } catch (TraversalException e) {
                            e.showMessageDialog(panel.getComponent());
                            throw new PropertyVetoException("no", evt); //$NON-NLS-1$
                        }
                    }
                }
            });
          
            dlg.setResizable( true );
            // A false result means the dialog was dismissed without acceptance, which is recorded
            // as a cancel.
            if (!WizardLauncher.runDialog(dlg)) {
                canceled=true;
            }
        }
        private final Properties desc;
        private boolean canceled;
    }

    public static void promptForConnection(Properties desc) throws ConnectionCanceledException {
        final Prompter prompter = new Prompter(desc);
        // Swing components must be built on the event thread. invokeAndWait blocks the caller
        // until run returns, so desc is updated before the cancel check.
        if (SwingUtilities.isEventDispatchThread()) {
            prompter.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(prompter);
            } catch (InterruptedException e) {
                // These exceptions are logged and not rethrown. If run failed before the dialog
                // finished, canceled is still false and the caller continues without a
                // ConnectionCanceledException.
                Logger.severe(ConnectionInfoPanel.class, e);
            } catch (InvocationTargetException e) {
                Logger.severe(ConnectionInfoPanel.class, e);
            }
        }
        if (prompter.isCanceled()) {
            throw new ConnectionCanceledException();
        }

    }

	public void init(Properties desc) {
	        String user=desc.getProperty("user"); //$NON-NLS-1$
	        // Missing properties show as empty fields.
	        fldUser.setText(user!=null ? user : ""); //$NON-NLS-1$
	        String pwd=desc.getProperty("password"); //$NON-NLS-1$
	        fldPwd.setText(pwd!=null ? pwd : ""); //$NON-NLS-1$

	}

	public void commit(Properties desc) throws TraversalException {
	        String user=fldUser.getText();
	        // An empty or null user name blocks the commit; the veto listener shows the
	        // exception's message and keeps the dialog open.
	        if (!ModelUtil.hasLength(user)) {
	            throw new TraversalException(CreateDialogArb.getString("CONNECT_INFO_ERROR_USERNAME")); //$NON-NLS-1$
	        }
	        desc.setProperty("user", user); //$NON-NLS-1$ ;
	        char[] pwdchars=fldPwd.getPassword();
	        // The password is trimmed, so a whitespace-only entry such as "  " is stored as "".
	        String pwd=pwdchars!=null?new String(pwdchars):""; //$NON-NLS-1$
	        pwd = pwd.trim();
	        if (pwd.length() == 0) {
	            // keep the field in step with the trimmed, empty password
	            fldPwd.setText(""); //$NON-NLS-1$
	        }
	        desc.setProperty("password", pwd); //$NON-NLS-1$ ;

	    }

	public Component getInitialFocus() {
	        // When a user name is already filled in, focus starts on the password field.
	        return ModelUtil.hasLength(fldUser.getText()) ? fldPwd : fldUser ;
	    }

	public Component getComponent() {
		return  this;
	}
	
    public ConnectionInfoPanel() {
        super();
        try {
            jbInit();
            // This shares the try block with jbInit, so a layout failure also skips help
            // registration and is only logged.
            HelpSystem.getHelpSystem().registerTopic(this, "f1_connection_info_html"); //$NON-NLS-1$
        } catch (Exception e) {
            Logger.severe(ConnectionInfoPanel.class, e);
        }
    }

    
    
    /**
     * Package-private fields; their initializers run before the constructor body, so jbInit can
     * lay them out.
     */
    JPasswordField fldPwd = new JPasswordField();
    JTextField fldUser = new JTextField();
    

    /**
     * Two rows: labels sit in column 0 and fields in column 1, and only the fields stretch
     * horizontally. User is in row 0 and password in row 1.
     */
    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        JLabel lblUserName = new JLabel();
        JLabel lblPwd = new JLabel();

        // resLabel ties each label to its field using the resource text.
        ResourceUtils.resLabel(lblUserName, fldUser, CreateDialogArb.getString("CONNECT_LABEL_USERNAME")); //$NON-NLS-1$
        ResourceUtils.resLabel(lblPwd, fldPwd, CreateDialogArb.getString("CONNECT_LABEL_PWD")); //$NON-NLS-1$
        fldUser.setColumns(30);
        add(lblUserName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                GridBagConstraints.WEST,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 5), 0,
                                                0));
        add(lblPwd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 0, 0, 5), 0, 0));
        add(fldPwd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 0, 0, 0), 0, 0));
        add(fldUser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.HORIZONTAL,
                                            new Insets(0, 0, 0, 0), 0, 0));

    }

}
