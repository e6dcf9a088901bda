/*
 * Builds and keeps current the PL/SQL code editor's toolbar. install strips a few default buttons
 * and replaces the find toolbar with a new one in the editor's top margin. It then inserts pin,
 * read-only, outline, go-to, compile and run/debug buttons at the front through the shared
 * buttonPos counter, and appends a connection dropdown at the far right. As Controller it
 * refreshes toolbar actions after each event, and as Observer of the PlSqlNode it re-applies
 * PLSQLController.updateAction to every toolbar button on the Swing event thread. The static
 * refresh methods find the pin and read-only toggles by the component names set during install,
 * and deinstall detaches the observer and disposes the find controller.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.RaptorDnDPlugin;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.plsql.Project;
import oracle.dbtools.raptor.plsql.structure.OutlineMenu;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Array;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.find.AbstractFindToolbarController;
import oracle.ide.ceditor.find.FindToolbarController;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ActionMenuToolButton;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.icons.OracleIcons;

public class PLSQLEditorToolbar implements EditorPlugin, Controller, Observer
{
	private ToggleToolButton pinToggle;
	private ToggleToolButton roToggle;
	private ToolButton gotoSpecBodyButton;
	private CodeEditor parent;
	private Toolbar toolbar;
	/**
	 * Next insertion index for added buttons; each add uses buttonPos++, so buttons appear in the
	 * order they are added, ahead of the toolbar's remaining default components.
	 */
	private int buttonPos = 0;

	public void install(BasicEditorPane pane) {
		parent = CodeEditor.getCodeEditor(pane);

		toolbar = parent.getToolbar();
		pane.installPlugin(new RaptorDnDPlugin());
		Node node = parent.getContext().getNode();
		// for anon block get out early
		String shortLabel = node.getShortLabel();
		// Anonymous-block editors get only the drag-and-drop plugin and keep their default
		// toolbar; lowercasing makes the prefix match case-insensitive.
		if (shortLabel != null && shortLabel.toLowerCase().startsWith("anon_block")) {
			return;
		}

		// first remove some default actions
		int[] delButtons = null;
		// Matching indices are gathered first and removed afterwards, because removing during this
		// scan would shift the components still to be visited.
		for (int i = 0; i < toolbar.getComponentCount(); i++) {
			Component component = toolbar.getComponentAtIndex(i);
			if ("Ide.QUICK_ACTION_CMD_ID".equals(component.getName())) {
				delButtons = Array.insert(delButtons, i);
			}
			if ("Ide.SELECT_BLOCK_CMD_ID".equals(component.getName())) {
				delButtons = Array.insert(delButtons, i);
			} 
		}
		
			
		// When nothing matched, delButtons is null and the start index is -1, so the loop body
		// never runs.
		for (int i = (delButtons == null ? 0 : delButtons.length) - 1; 0 <= i;i--) {
			toolbar.remove(delButtons[i]);
		}
		
		// After the named buttons are gone, whatever component is now first is also removed,
		// whatever its type.
		toolbar.remove(0);

		// Any existing find controller for this pane is disposed before a new one is created, so
		// the pane is not left with the old one beside the new one.
		FindToolbarController findController = AbstractFindToolbarController.getFindController(pane);
		if (findController != null) {
			findController.dispose();
		}

		FindToolbarController createFindToolbarController = UIUtils.createFindToolbarController(pane);
		JComponent findToolbar = createFindToolbarController.getToolbarsComponent();
		// this is the find toolbar - we add to the top margin.
		JComponent topMargin = (JComponent) parent.getFixedTopMargin();
		topMargin.add(findToolbar);
		addPinAction(parent, toolbar);
		// The read-only toggle is added only for code opened from a database URL, not for file
		// sources.
		if (DBURLFormatHelper.isDBURL(node.getURL())) {// add RO only for sourcecodes
			addROAction(parent, toolbar);
		}
		
        IdeAction outline = OutlineMenu.getAction();
		outline.addController(OutlineMenu.getInstance());
		ToolButton outlineButton = new ToolButton(outline);
        toolbar.add(outlineButton, buttonPos++);		
        
		// Registering as a listener makes node changes reach update(Object, UpdateMessage);
		// deinstall removes the registration.
		if (node instanceof PlSqlNode) {
			((PlSqlNode) node).addListener(this);
			addGoToActions(parent, toolbar, (PlSqlNode) node);
		}

		addCompileActions(parent, toolbar, node);

		addRunActions(parent, toolbar, node);

		final DBConnectionComboBox dbSelector = new DBConnectionComboBox();
		// A filler with zero minimum width and Short.MAX_VALUE maximum width absorbs spare space,
		// pushing the connection combo to the right edge.
		toolbar.add(new Box.Filler(new Dimension(0, 0), new Dimension(Short.MAX_VALUE, 0), new Dimension(Short.MAX_VALUE, 0)));
		toolbar.add(dbSelector.getJComboBox());

		// From here on the node is required to be a PlSqlNode.
		final PlSqlNode n = (PlSqlNode) node;
		String dbName = null;
		// Connection choice: a database source uses the node's own connection; a file source, when
		// LINKDBWITHFILESOURCES is on, uses the single database URL the project links to the file,
		// or else the single open connection. For example, with two open connections count is 2
		// and dbName is reset to null, so nothing is preselected.
		if (DBURLFormatHelper.isDBURL(node.getURL())) {
			dbName = n.getConnectionName();
		} else if (DBConfig.getInstance().getBoolean("LINKDBWITHFILESOURCES")) {
			Set<String> dbURLs = Project.getInstance().getDbURL(node.getURL().toString());
			if (dbURLs.size() == 1) {
				for (String url : dbURLs) {
					try {
						URL nodeDetailURL = new URL(url);
						dbName = DBURLFormatHelper.getConnectionName(nodeDetailURL);
						// A malformed linked URL is ignored and leaves dbName null.
						n.setConnectionName(dbName);

					} catch (MalformedURLException e) {
					}
				}
			} else {
				int count = 0;
				// dbName ends up holding the last open connection seen, but it is kept only when
				// exactly one connection is open.
				for (String name : Connections.getInstance().getConnNames() ) {
					if (Connections.getInstance().isConnectionOpen(name)) {
						count++;
						dbName = name;
					}
				}
				if (count == 1) {
					n.setConnectionName(dbName);
				} else {
					dbName = null; // reset the connection so none is picked up.
				}

			}

		}
		// set the connection or it might read the last alphabetically connection when rendering
		if (dbName != null) {
			dbSelector.setCurrentConnection(dbName);
		}
		// On selection it opens or fetches the chosen connection and, on success, records it and
		// binds the node to it. On DBException the dropdown reverts to the last successful choice,
		// and the toolbar actions are refreshed either way. m_currConn stays null until a
		// selection succeeds.
		ItemListener listener = new ItemListener() {
			String m_currConn; // only used to revert the dropdown back to the current connection if the new connection is canceled.

			@Override
			public void itemStateChanged(ItemEvent e) {
				switch (e.getStateChange()) {
				case ItemEvent.SELECTED:
					final String name = (String) e.getItem();
					try {
						Connections.getInstance().getConnection(name);
						m_currConn = name;
						n.setConnectionName(name);
					} catch (DBException e1) {
						Throwable cause = e1.getCause();
						// Cancellation is not reported; the instanceof Exception test also skips a
						// null cause and Errors.
						if (!(cause instanceof ConnectionCanceledException) && cause instanceof Exception) {
							ExceptionHandler.handleException((Exception) cause);
						}
						dbSelector.setCurrentConnection(m_currConn);
					}
					View.updateToolbarActions(toolbar);
					break;
				case ItemEvent.DESELECTED:
					break;
				}
			}
		};
		// Database sources keep their own connection, so the combo is disabled, unfocusable and
		// gets no listener.
		if (DBURLFormatHelper.isDBURL(node.getURL())) {
			dbSelector.getJComboBox().setEnabled(false);
			dbSelector.getJComboBox().setFocusable(false);
		} else {
			dbSelector.getJComboBox().addItemListener(listener);
		}
		View.updateToolbarActions(toolbar);
	}

	/**
	 * Toggle names that refreshPinIcon and refreshROIcon use to find the buttons on a toolbar.
	 */
	private static String pName = "PinAction";

	private void addPinAction(CodeEditor parent, Toolbar toolbar) {

		// Make a toggle button for the pin action
		IdeAction action = createLocalAction(parent, PLSQLController.PIN_EDITOR_CMD_ID);
		pinToggle = new ToggleToolButton(action);
		toolbar.add(pinToggle, buttonPos++);
		pinToggle.setName(pName);
		DBConfig instance = DBConfig.getInstance();
		PlSqlNode node = (PlSqlNode) parent.getContext().getNode();
		// With auto-pin on, the node is pinned before the icon refresh, so the button shows the
		// pinned state at once.
		if (instance.getBoolean("AUTOPINPLSQLEDITORS")) {
			PinningTracker.pinNode(node);
		}
		refreshPinIcon(action, parent.getContext());
	}

	private static String rName = "ROAction";

	private void addROAction(CodeEditor parent, Toolbar toolbar) {

		// Make a toggle button for the read-only action
		IdeAction action = createLocalAction(parent, PLSQLController.RO_EDITOR_CMD_ID);
		roToggle = new ToggleToolButton(action);
		toolbar.add(roToggle, buttonPos++);
		roToggle.setName(rName);
		PlSqlNode node = (PlSqlNode) parent.getContext().getNode();
		// At install, the read-only toggle's state mirrors the pin state.
		action.setState(PinningTracker.isPinned(node)); // we set rw/ro = pin
		refreshROIcon(action, node, parent);
	}

	private void addCompileActions(CodeEditor parent, Toolbar toolbar, Node node) {
		if (DBURLFormatHelper.isDBURL(node.getURL())) {
			DBObject dbObject = new DBObject((Element) node);
			String objType = dbObject.getObjectType();
			// Database objects with no resolved type, or of type XML SCHEMA, get no compile
			// buttons.
			if (objType == null || "XML SCHEMA".equals(objType)) {
				return;
			}
		}
		// Compile-for-debug and plain compile go into the drop-down menu, while Make is the
		// button's main action.
		IdeAction[] details = new IdeAction[] { createLocalAction(parent, CompileArb.getIcon("COMPILECODEBUG_ICON"), Messages.getString("CompileForDebug"), PLSQLController.COMPILE_DEBUG_COMMAND), createLocalAction(parent, CompileArb.getIcon("COMPILECODE_ICON"), Messages.getString("Compile"), PLSQLController.COMPILE_COMMAND) };
		IdeAction a = createLocalAction(parent, CompileArb.getIcon("MAKE_ICON"), Messages.getString("Make"), PLSQLController.MAKE_COMMAND);
		ActionMenuToolButton dropDownB = new ActionMenuToolButton(a);
		dropDownB.setMenuActions(details);
		toolbar.add(toolbar.newSeparator(), buttonPos++);
		toolbar.add(dropDownB, buttonPos++);
	}

	private void addRunActions(CodeEditor parent, Toolbar toolbar, Node node) {
		DBObject dbObject = new DBObject((Element) node);
		String objType = dbObject.getObjectType();
		
		// A database object with no resolved type gets no run or debug buttons; a file source
		// falls back to the PlSqlNode's own type.
		if (objType == null) {
			if ( DBURLFormatHelper.isDBURL(node.getURL())) {
				return;
			}
			objType = ((PlSqlNode)node).getType();
		}
		ToolButton runButton = new ToolButton(createLocalAction(parent, PLSQLController.RUN_COMMAND));
		// Run is left out for types ending in TRIGGER and when no type is known; Debug is added in
		// both cases.
		if (objType != null && !objType.endsWith("TRIGGER")) { // can't run triggers
			toolbar.add(runButton, buttonPos++);
		}
		ToolButton debugButton = new ToolButton(createLocalAction(parent, OracleIcons.getIcon("debug.png"), Messages.getString("Debug"), PLSQLController.DEBUG_COMMAND));
		toolbar.add(debugButton, buttonPos++);
	}

	private void addGoToActions(CodeEditor parent,Toolbar toolbar,  Node node) {
		DBObject dbObject = new DBObject((Element) node);
		String objType = dbObject.getObjectType();
		
		if (objType == null) {
			if ( DBURLFormatHelper.isDBURL(node.getURL())) {
				return;
			}
			objType = ((PlSqlNode)node).getType(); 
		}
		
		// Only types starting with PACKAGE get the go-to button, which means gotoSpecBodyButton
		// stays null for every other type.
		if (objType == null || !objType.startsWith("PACKAGE")) {
			return;
		}
		String title =  Messages.getString("GOTO.spec"); 
		// A package spec is labelled to go to its body; any other PACKAGE type, such as a body, is
		// labelled to go to the spec.
		if ("PACKAGE".equals(objType)) {
			title =  Messages.getString("GOTO.body");
		}

		gotoSpecBodyButton = new ToolButton(createLocalAction(parent, OracleNavigatorResource.getIcon("PACKAGE_ICON"), title, PLSQLController.GOTO_SPEC_BODY_COMMAND));
		toolbar.add(gotoSpecBodyButton, buttonPos++);		
	}
	
	public void deinstall(BasicEditorPane pane) {
		Node node = parent.getContext().getNode();
		if (node instanceof PlSqlNode) {
			((PlSqlNode) node).removeListener(this);
		}

		FindToolbarController findController = AbstractFindToolbarController.getFindController(pane);
		if (findController != null) {
			findController.dispose();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	private IdeAction createLocalAction(View view, Icon img, String tip, int cmd) {
		IdeAction action = createLocalAction(view, cmd);
		action.putValue("SmallIcon", img);
		action.putValue("ShortDescription", tip);
		return action;
	}

	/**
	 * Every local action starts disabled; its state is set later when PLSQLController.updateAction
	 * is applied from one of the update methods.
	 */
	private IdeAction createLocalAction(View view, int cmd) {
		IdeAction action = IdeAction.newLocalAction(cmd, view);
		action.setEnabled(false);
		return action;
	}

	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		// Refreshes the toolbar's actions after any handled command and reports the event as
		// handled.
		View.updateToolbarActions(toolbar);
		return true;
	}

	@Override
	public boolean update(IdeAction action, Context context) {


		Node node = context.getNode();

		if (node instanceof PlSqlNode) {
			PLSQLController.updateAction(action, ((PlSqlNode) node));
			// For a package spec, the go-to button is enabled only when the package has a body.
			if ("PACKAGE".equals(((PlSqlNode) node).getType())) {
				gotoSpecBodyButton.setEnabled(((PlSqlNode) node).hasBody());
			}
		}
		return true;
	}

	static void refreshROIcon(IdeAction action, Context node) {
		refreshROIcon(action, (PlSqlNode) node.getNode(), node.getView());
	}

	static void refreshROIcon(final IdeAction action, final PlSqlNode n, View view) {

		// Only CodeEditor views have the focused pane and toolbar this method changes.
		if (view == null || !(view instanceof CodeEditor)) {
			return;
		}
		final BasicEditorPane p = ((CodeEditor) view).getFocusedEditorPane();
		// Editability and caret visibility follow the node's read-only flag.
		p.setEditable(!n.isReadOnly());
		p.getCaret().setVisible(!n.isReadOnly());
		Icon icon = null;
		String tip = null;
		// Objects of type BLOCK always get the broken-edit icon and the switch-to-write tooltip,
		// even when they are writable.
		if (!n.isReadOnly() && !"BLOCK".equals(n.getObjectType())) {
			icon = RaptorImagesArb.getIcon("EDIT_CODE_WRITE");
			tip = Messages.getString("PLSQLEditorToolbar.switchReadOnly");
		} else {
			icon = RaptorImagesArb.getIcon("EDIT_CODE_BROKEN");
			tip = Messages.getString("PLSQLEditorToolbar.switchWrite");
		}
		// The listener is added only when the pane has no caret listeners at all, so repeated
		// refreshes do not stack listeners; it keeps the caret hidden while read-only as the caret
		// moves.
		if (p.getCaretListeners().length == 0) {
			p.addCaretListener(new CaretListener() {
				@Override
				public void caretUpdate(CaretEvent e) {
					p.getCaret().setVisible(!n.isReadOnly());
				}
			});
		}

		for (Component c : ((CodeEditor) view).getToolbar().getComponents()) {
			if ((c instanceof ToggleToolButton) && rName.equals(((ToggleToolButton) c).getName())) {
				((ToggleToolButton) c).setIcon(icon);
				((ToggleToolButton) c).setToolTipText(tip);
				c.repaint();
			}
		}
	}

	static void refreshPinIcon(IdeAction action, Context node) {
		refreshPinIcon(action, (PlSqlNode) node.getNode(), node.getView());
	}

	static void refreshPinIcon(IdeAction action, PlSqlNode n, View view) {
		if (view == null || !(view instanceof CodeEditor)) {
			return;
		}

		// The tracker state is read and then re-applied; the icon shows the current state and the
		// tooltip offers the opposite one.
		boolean isPinned = PinningTracker.isPinned(n);

		Icon icon = null;
		String tip = null;
		if (isPinned) {
			icon = RaptorImagesArb.getIcon("PINNED");
			tip = Messages.getString("PLSQLEditorToolbar.unpin");
			PinningTracker.pinNode(n);
		} else {
			icon = OracleIcons.getIcon("pin.png");
			tip = Messages.getString("PLSQLEditorToolbar.pin");
			PinningTracker.unpinNode(n);
		}

		for (Component c : ((CodeEditor) view).getToolbar().getComponents()) {
			if ((c instanceof ToggleToolButton) && pName.equals(((ToggleToolButton) c).getName())) {
				((ToggleToolButton) c).setIcon(icon);
				((ToggleToolButton) c).setToolTipText(tip);
				c.repaint();
			}
		}
	}

	@Override
	public void update(Object sender, UpdateMessage message) {
		if (sender instanceof PlSqlNode) {
			final PlSqlNode node = (PlSqlNode)sender;
			// Swing components must be changed on the event dispatch thread, so the update runs
			// directly there or is queued with invokeLater.
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if ("PACKAGE".equals(node.getType())) {
						gotoSpecBodyButton.setEnabled(node.hasBody());
					}			
					for (Component c : toolbar.getComponents()) {
						if (c instanceof AbstractButton) {
							Action action = ((AbstractButton) c).getAction();
							if (action instanceof IdeAction) {
								PLSQLController.updateAction((IdeAction) action, node);
							}
						}
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				run.run();
			} else {
				SwingUtilities.invokeLater(run);
			}
		}
	}
}
