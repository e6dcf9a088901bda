/*
 * Shows a connection error to the user when run. Cloud protocol failures get a message dialog
 * titled with the authorization-failure text, with an optional scrollable pane of extra details.
 * Any other throwable goes to the standard exception dialog, titled with the connecting-error
 * text.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.awt.Frame;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import oracle.dbtools.raptor.cloud.auth.CloudProtocolException;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

public class ExceptionDialogRunnable implements Runnable {

	Throwable m_ex;
	String m_msg;
	
	public ExceptionDialogRunnable(String msg, Throwable ex) {
		m_ex = ex;
		m_msg = msg;
	}
	
	@Override
	public void run() {
    	String title = CommonArb.getString("ERROR_CONNECTING");
        Frame parent = IdeUtil.getMainWindow();
        Object optionMessage = null;
        if (m_ex instanceof CloudProtocolException) {
            CloudProtocolException cpe = (CloudProtocolException)m_ex;
            Throwable t = cpe.getCause();
            // The cause's message is preferred; the exception's own message is used only when
            // there is no cause.
            String localizedMessage = (t != null ? t.getLocalizedMessage(): cpe.getLocalizedMessage());
            String details = cpe.getAdditionalDetails();
            // Without additional details the dialog shows only the message text. With details it
            // shows a panel holding the message above a read-only viewer.
            if (details != null) {
                JPanel panel = GBC.createPanel();
                JLabel label = new JLabel(localizedMessage);
                JEditorPane editor = new JEditorPane();
                editor.setEditable(false);
		        try {
		            StringReader reader = new StringReader(details);
		            // Details are rendered as HTML only when their type is exactly text/html;
		            // anything else is loaded as plain text. A read failure is ignored and the
		            // dialog still opens.
		            if ("text/html".equals(cpe.getDetailsType())) {
		                editor.setEditorKit(new HTMLEditorKit());
		                editor.read(reader, new HTMLDocument());
		            } else {
		                editor.read(reader, "String");
		            }
		        } catch (IOException e) {
		        }
                panel.add(label, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
                // The scroll pane fills and stretches in both directions, so long details stay
                // readable as the dialog is resized.
                panel.add(new JScrollPane(editor), 
                			GBC.gbc(0, 1, 1, 1,  
                					GBC.Inset.LINE_START_COMP, 
                					GBC.Fill.XY, 
                					GBC.Spring.XY));
                optionMessage = panel;
                
            } else {
                optionMessage = localizedMessage;
            }
            MessageDialog.error(parent,
                                optionMessage,
                                CloudBrowserResources.getString("AUTHORIZATION_FAILURE_TITLE"),
                                null);
        } else {
            String localizedMessage = m_ex.getLocalizedMessage();
            ExceptionDialog.showExceptionDialog(parent, m_ex, title, localizedMessage, null);                
        }
	}

}
