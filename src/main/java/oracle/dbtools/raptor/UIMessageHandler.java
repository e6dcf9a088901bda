/*
 * Shows confirmation, information, error and critical messages to the user. Without details it
 * uses a plain MessageDialog; with details it opens a detail dialog whose level is 4 for confirm,
 * 2 for information, 1 for error and 3 for critical. information, error and critical go through
 * invoke, so they run on the Swing event thread. The two confirm methods run on the caller's
 * thread because they must return the user's answer.
 */
package oracle.dbtools.raptor;

import java.awt.Component;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ui.dialogs.MessageDetailsDialog;
import oracle.dbtools.raptor.utils.IMessageHandler;
import oracle.ide.dialogs.WizardLauncher;
import oracle.javatools.dialogs.MessageDialog;

public class UIMessageHandler implements IMessageHandler {
private static IMessageHandler handler;
	
	public static void setHandler(IMessageHandler handler) 
	{
		UIMessageHandler.handler=handler;
	}
	
	/**
	 * The details path passes true to getDialog, which the other detail dialogs do not, and
	 * returns the result of runDialog as the answer.
	 */
	public boolean confirm(Component parent, final String title, final String message,final String hint, final String details) {
		if (details == null) {
			return MessageDialog.confirm(parent, message, title, hint);
		} else {
			MessageDetailsDialog dialog=new MessageDetailsDialog();
			JEWTDialog d=dialog.getDialog(dialog.getUI(message,details, 4,title,hint), true);
			d.setCenterOver(parent);
			return WizardLauncher.runDialog(d);
		}
	}
	
	
	public int confirmOrCancel(Component parent, String title, String message, String hint) {
		return MessageDialog.confirmOrCancel(parent, message, title, hint);
	}
	public void information(final Component parent, final String title, final String message,final String hint, final String details) {
		invoke(new Runnable() {
			@Override
			public void run() {
			if (details==null) {
				MessageDialog.information(parent, message, title, hint);
			} else {
				showDetailsDialog(parent,title, message, hint, details, 2);
			}
		}});
	}
	public void error(final Component parent, final String title, final String message,final String hint, final String details) {
		invoke(new Runnable() {
			@Override
			public void run() {
			if (details==null) {
				MessageDialog.error(parent, message, title, hint);
			} else {
				showDetailsDialog(parent,title, message, hint, details, 1);
			}
		}});
	}
	public void critical(final Component parent, final String title, final String message,final String hint, final String details) {
		invoke(new Runnable() {
			@Override
			public void run() {
		if (details==null) {
			MessageDialog.critical(parent, message, title, hint);
		} else {
			showDetailsDialog(parent,title, message, hint, details, 3);
		}
	}});}
	
	/**
	 * The result of runDialog is ignored; these dialogs only inform the user.
	 */
	private void showDetailsDialog(final Component parent,final String title, final String message,final String hint, final String details,int level) {
		  MessageDetailsDialog dialog=new MessageDetailsDialog();
	      JEWTDialog d=dialog.getDialog(dialog.getUI(message,details, level,title,hint));
	      d.setCenterOver(parent);
	      WizardLauncher.runDialog(d);
	}
	
	/**
	 * Off the event thread, invokeLater queues the work and returns at once, so callers do not
	 * block and the dialog may appear after they have returned.
	 */
	private void invoke( Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

}
