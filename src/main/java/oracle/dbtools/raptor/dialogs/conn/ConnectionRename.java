/*
 * Renames a saved database connection through a small dialog with a single name field. launch
 * looks at the selected element; an open DatabaseConnection must first be locked, confirmed and
 * closed, and any other selection goes straight to showPanel. showPanel records the old name,
 * builds the dialog and attaches a listener that runs validateInput and then renameConnection. The
 * fields dlg, gName and oName are set in showPanel and read later by that listener, so showPanel
 * must run before either check.
 */
package oracle.dbtools.raptor.dialogs.conn;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.log.LogManager;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class ConnectionRename extends AbstractMenuAction {
	private static final long serialVersionUID =1;
	/**
	 * Created in showPanel; the listener disposes it only after a successful rename.
	 */
	private JEWTDialog dlg;
	/**
	 * Stays null until showPanel runs, so validateInput fails with a NullPointerException if
	 * called earlier.
	 */
	private JTextField gName = null;

	/**
	 * Old connection name, kept in a field so the listener can pass it to renameConnection.
	 */
	private String oName;
	
	/**
	 * Rejects empty or whitespace-only text and any name containing one of the characters in the
	 * class; Pattern.matches must match the whole text, so "dev/prod" fails on '/' while "dev
	 * prod" passes, a space being allowed. Failures are also written to the IDE log window.
	 */
	public boolean validateInput(){
		boolean bRet=true;
		if (gName.getText() == null || gName.getText().trim().length()==0 || 
			!Pattern.matches("^[^<>:\\\"/\\\\|?*()%&'$^~#]*$", gName.getText() )){
			LogManager.getIdeLogWindow().log(Messages.getString("ConnectionRename.0"));
			bRet=false;
		}
		return bRet;
	}

	/**
	 * @param oName - old connection name
	 * @param storeName - database connection stores name
	 */
	public void showPanel(String oName, final String storeName){
		this.oName=oName;
		final PropertyPanel pp = new PropertyPanel();
		String pTitle = Messages.getString("ConnectionRename.1");
		String labelName = Messages.getString("ConnectionRename.2");
		gName = new JTextField();
		gName.setColumns(30);
		gName.setEditable(true);
		Color cc=Color.black;
		gName.setBorder(new LineBorder(cc, 1));
		// The field starts with the old name; an unchanged name is looked up in the store like any
		// other, so it counts as taken whenever the old entry exists.
		gName.setText(oName);
		pp.addComp(labelName, gName);
		dlg = OnePageWizardDialogFactory.createJEWTDialog (pp, null, pTitle, 
                10);
		dlg.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent action) {
			        // Invalid text gets one error with no help topic. A rename refused as a
			        // duplicate gets another, linked to a help topic. In both cases the dialog
			        // stays open for another try.
			        if (validateInput()) {
			        	Boolean ret=renameConnection(ConnectionRename.this.oName,gName.getText(), storeName);
			        	if (ret) {
			        		dlg.dispose();
			        	} else {
			        		MessageDialog.error(Ide.getMainWindow(), Messages.getString("ConnectionRename.4"), 
															Messages.getString("ConnectionRename.5"),"f1_connectionnamedup_html");
			        	}
			        	
			        } else {
						MessageDialog.error(Ide.getMainWindow(), Messages.getString("ConnectionRename.3"), 
															Messages.getString("ConnectionRename.5"),null);
			        }
			    }
			});
        // The dialog is the panel's preferred size plus 100 pixels each way, so a 300x40 panel
        // gives a 400x140 dialog.
        Dimension d = pp.getPreferredSize();
        int height=(int)d.getHeight()+100;
        int width=(int)d.getWidth()+100;
        dlg.setSize(width, height);
        dlg.setPreferredSize(width, height);
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}

	/**
	 * Returns false when nName already exists in the store. A ConnectionException is logged
	 * and the method returns false, so the dialog stays open.
	 */
	boolean renameConnection(String oName, final String nName, final String storeName) {
		final DatabaseConnections dbConnStore =  DatabaseConnectionStores.getInstance().getStore(storeName) ;
		try{
		        	// A null property set for the new name is taken to mean the name is free; any
		        	// other result is treated as a duplicate.
		        	if (dbConnStore.getProperties(nName)==null){
		        		
						 Properties properties =dbConnStore.getProperties(oName);
						 // ConnName is updated before updateConnection, so the entry saved under
						 // the new name also carries the new name inside its properties.
						 properties.setProperty("ConnName", nName);
						 dbConnStore.updateConnection(oName, nName, properties);
		        	} else {
		        		return false;
		        	}
		        }catch (ConnectionException e) {
					// Uses the first stack frame as the log message and attaches the full
					// exception.
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					return false;
				} 
		return true;
	};

	@Override
	public void launch() {
        // Non-connection selections and closed connections keep this true and go straight to the
        // dialog.
        boolean launch = true;
		DBObject  sel = getDBObject();
		if (sel.getElement() instanceof DatabaseConnection) {
		  DatabaseConnection dc=(DatabaseConnection) sel.getElement();
		  if (dc.isConnectionOpen()){
            Connection _conn = null;
            try {
                _conn = dc.getConnection();
                // Cleared once an open connection is found; only a confirmed and successful close
                // sets it back, so a failed lock, a declined prompt or a failed close all skip the
                // dialog.
                launch = false;
                Connections cons = Connections.getInstance();
                // If the lock is not granted, nothing is shown and launch stays false.
                if (cons.lock(_conn, true)) {
                    try {
                        if (MessageDialog.confirm(null, CreateDialogArb.format("CONN_RENAME_OPEN_CONN", dc.getConnectionName()), CreateDialogArb.getString("CONN_RENAME_OPEN_TITLE"), null)) {
                            if (cons.closeConnection(dc.getQualifiedConnectionName())) {
                                launch = true;
                            } else {
                                MessageDialog.critical(null, CreateDialogArb.format("CONN_RENAME_CANNOT_CLOSE", dc.getConnectionName()), CreateDialogArb.getString("CONN_RENAME_CANNOT_CLOSE_TITLE"), null);
                            }
                        }
                    } finally {
                        // Released in finally, so the lock is dropped even if a dialog or the
                        // close throws.
                        cons.unlock(_conn);
                    }
                }

            } catch (IOException ioe) {   
                launch = false;
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ioe.getMessage(), ioe);
            }
                    
		  }                  
        }
        if (launch){            
	        // The selected object's name holds both parts; the Connections helpers split it into
	        // the connection name and the store name that showPanel needs.
	        String oName = sel.getObjectName();
			showPanel(Connections.getConnectionName(oName), Connections.getStoreName(oName));
		}
	}

	@Override
	public void setArgs(String args) {
	}

}
