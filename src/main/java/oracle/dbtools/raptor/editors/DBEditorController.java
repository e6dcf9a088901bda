/*
 * Shared controller for DB editor commands. It answers the connection-closed and pin commands
 * itself and passes anything it leaves unhandled to the editor manager given as parent. The single
 * instance is built lazily under the class lock. Pinning flips the pinned flag of a ViewerNode
 * shown in an AsynchronousViewerEditor, then refreshes that editor's pin state and toolbar.
 */
package oracle.dbtools.raptor.editors;

import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class DBEditorController implements Controller {

	private static DBEditorController s_instance;
	private Controller m_parent;

	/**
	 * @return the shared controller, created on first use
	 */
	public static synchronized DBEditorController getInstance() {
		if (s_instance == null) {
			s_instance = new DBEditorController(EditorManager
					.getEditorManager());
		}
		return s_instance;
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 */
	private DBEditorController(final Controller parent) {
		m_parent = parent;
	}

	/**
	 * handle events
	 * 
	 * @see oracle.ide.controller.Controller#handleEvent
	 */
	public boolean handleEvent(final IdeAction action, final Context context) {

		boolean handled = false;
		int cmdid = action.getCommandId();
		if (IDBEditor.CONN_CLOSED_CMD_ID == cmdid) {
			// The connection-closed command is swapped for the command fetched with
			// IdeAction.get(48) and re-dispatched through this same method. Its result decides
			// whether the parent is asked.
			handled = handleEvent(IdeAction.get(48),
					context);
		} else if (IDBEditor.PIN_CMD_ID == cmdid) {
			View cv = context.getView();
			Node n = context.getNode();
			if (cv instanceof AsynchronousViewerEditor) {
				AsynchronousViewerEditor vo = (AsynchronousViewerEditor) cv;
				if (n instanceof ViewerNode && vo.isPinEnabled()) {
					ViewerNode vn = (ViewerNode) n;
					vn.setPinned(!vn.getPinned());
					vo.checkPin();
				}
				// The toolbar refresh and the handled flag apply to any AsynchronousViewerEditor,
				// even when the node is not a ViewerNode or pinning is disabled. For such views
				// the parent never sees the pin command.
				View.updateToolbarActions(context.getView()
						.getToolbar());
				handled = true;
			}
		}

		if (handled) {
			return handled;
		} else {
			return m_parent.handleEvent(action, context);
		}

	}

	/**
	 * Update the command
	 * 
	 * @see oracle.ide.controller.Controller#update
	 */
	public boolean update(final IdeAction action, final Context context) {

		boolean handled = false;

		int cmdid = action.getCommandId();
		if (IDBEditor.PIN_CMD_ID == cmdid) {
			View cv = context.getView();
			if (cv instanceof AsynchronousViewerEditor) {
				AsynchronousViewerEditor vo = (AsynchronousViewerEditor) cv;
				// Pin stays enabled for every AsynchronousViewerEditor. checkPin runs only for a
				// pin-enabled ViewerNode, which keeps the displayed pin state current.
				action.setEnabled(true);
				Node n = context.getNode();
				if (n instanceof ViewerNode && vo.isPinEnabled()) {
					vo.checkPin();
				}
				handled = true;
			}
		}
		if (handled) {
			return handled;
		} else {
			return m_parent.update(action, context);
		}
	}

}
