/*
 * Opens and hosts a database status view for one connection inside the IDE editor framework.
 * openNewEditor turns a qualified connection name into a status URL, finds or creates the
 * StatusNode for it, and asks the editor manager to open an editor on a context holding that node.
 * setContext passes the context's node to a single StatusPanel, and getGUI returns that panel's
 * component. The connection name is read back from whatever StatusNode the current context holds.
 */
package oracle.dbtools.raptor.status;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;

import oracle.dbtools.raptor.editors.DBEditorController;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;

public class StatusEditor extends Editor implements DbEditor {
	
	/**
	 * Returns null when no node is produced or when any exception occurs; the exception is logged
	 * as a warning. The wait cursor is hidden in finally, so it also goes away on failure.
	 */
	public static StatusEditor openNewEditor( DBObject dbObject ) {

		StatusEditor statusEditor = null;
		String connName = dbObject.getConnectionName();

		WaitCursor busy = new WaitCursor( Ide.getMainWindow() );
		busy.show();

		try {
			// The URL is built only from the connection name, so every call for the same
			// connection asks the node factory for the same URL.
			URL url = StatusNode.createURL(connName);
			StatusNode statusNode = NodeFactory.findOrCreate(StatusNode.class, url);
			if ( statusNode != null ) {
				Context context = Context.newIdeContext(statusNode);
				OpenEditorOptions options = new OpenEditorOptions(context);
				options.setFlags(1);
				statusEditor = (StatusEditor)EditorManager.getEditorManager().openEditor(options);
			}

		} catch ( Exception e ) {
			Logger.warn( StatusEditor.class, e );

		} finally {
			busy.hide();
		}

		return( statusEditor );
	}
    
    /**
     * Each editor owns one panel: setContext feeds it the node, and getGUI returns its component.
     */
    StatusPanel sp = new StatusPanel();
	@Override
	public void open() {
	}

	@Override
	public synchronized void setContext(Context context) {
		// Nodes are compared by identity, so setting a context with the same node closes nothing
		// and leaves the panel as it is. A failed close is printed and does not stop the switch.
		Node oldNode = null;
		Context oldContext = getContext();
		if ( oldContext != null ) {
			oldNode = oldContext.getNode();
		}
		
		Node newNode = context.getNode();
		if ( oldNode != newNode ) {
			if ( oldNode != null ) {
				try {
					oldNode.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A node that is not a StatusNode hands the panel null, and the panel then shows only
			// its ORACLE_ONLY label.
			sp.setNode( newNode instanceof StatusNode ? (StatusNode)newNode : null );
		}
		
		// Runs last so that getContext above still returns the previous context.
		super.setContext(context);
	}

	@Override
	public Component getGUI() {
		return( sp.getPanel() );
	}

	@Override
	public void update(Object nodeOrURL, UpdateMessage msg) {
	}

	@Override
	public String getConnectionName() {
		String connName = null;
		StatusNode statusNode = getStatusNode();
		if ( statusNode != null ) {
			connName = statusNode.getConnName();
		}
		return( connName );
	}

	@Override
	public Controller getController() {
		return( DBEditorController.getInstance() );
	}

	/**
	 * Returns null when there is no context or when its node is not a StatusNode, so
	 * getConnectionName returns null in those cases too.
	 */
	StatusNode getStatusNode() {
		StatusNode statusNode = null;
		Context c = getContext();
		if ( c != null ) {
			Node n = c.getNode();
			if ( n instanceof StatusNode ) {
				statusNode = (StatusNode)n;
			}
		}
		return( statusNode );
	}

}
