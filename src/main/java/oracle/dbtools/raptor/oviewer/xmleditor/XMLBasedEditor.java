/*
 * Shows a database object in a viewer editor whose layout comes from a DisplayModel that
 * ViewerAddin picks using a number taken from the runtime class name. The first getContext call
 * creates the cached DBObject and the model. createViewerUI wraps that model in a DisplayPanel and
 * schedules toolbar building. updateContent rebinds and refreshes the panel whenever the object
 * changes. Content loading holds the connection lock, and the editor routes the panel's margins,
 * context menu, focused pane and status-bar cells to the IDE.
 */
package oracle.dbtools.raptor.oviewer.xmleditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.util.EventObject;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayPanel;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataBaseNodeUtil;
import oracle.dbtools.util.objectpriv.PermissionRegistry;
import oracle.ide.AddinManager;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenAbortedException;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.help.HelpInfo;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.StatusProvider;
import oracle.ide.view.View;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.gutter.LineGutterPlugin;

public class XMLBasedEditor extends AsynchronousViewerEditor implements BasicEditorPaneContainer, IDBEditor,
		Controller, StatusProvider, PropertyChangeListener
 {
	/**
	 * Cached object for the open node, created lazily in getContext and cleared by
	 * getDBObject(true); getDatabase, getConnection, getStatus and getCustomCells dereference it,
	 * so getContext must have run first.
	 */
	private DBObject m_dbObject;
	/**
	 * Object last bound to the panel; updateContent compares against it to skip rebinding when
	 * nothing changed.
	 */
	private DBObject _lastdbObject;
	/**
	 * Stays null when ViewerAddin has no model for the object, in which case getTabIcon falls back
	 * to the superclass icon.
	 */
	private DisplayModel _displayModel;
	private DisplayPanel _displayPanel;
	private IdeAction _refreshAction;
	/**
	 * Command ids are looked up or registered by name, so every instance shares the same id.
	 */
	public final static int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_XML_Editor");

	private IdeAction _editDBNodeAction;

	public final static int EDIT_DBNODE_CMD_ID = Ide.findOrCreateCmdID("Edit_DBNode_XML_Editor");

	private JPopupMenu _gridCtxMenu;

	private JLabel _connName;

	private JLabel _ownerName;

	private JLabel _objName;

	/**
	 * Built once in getCustomCells in the order connection, owner, object; later calls only
	 * refresh the label texts.
	 */
	private JComponent[] _statusBarCells;

	/**
	 * Kept so that when no component has focus the last focused editor pane is still returned.
	 */
	private BasicEditorPane _lastBasicEditorPane;
	

	private IDisplay _mainUI;
		
	/**
	 * Each action is a local copy bound to this editor, with the editor as controller, so
	 * handleEvent and update receive its commands.
	 */
	public XMLBasedEditor() {
		super();

		_refreshAction = IdeAction.find(REFRESH_EDITOR_CMD_ID).newLocalAction(this);
		_refreshAction.addController(this);

		_editDBNodeAction = IdeAction.find(EDIT_DBNODE_CMD_ID).newLocalAction(this);
		_editDBNodeAction.addController(this);

	}

	/**
	 * Calling getDBObject goes through getContext, which also builds the display model before the
	 * UI is created.
	 */
	@Override
	protected void openImpl(boolean forceRefresh) {
		// Make sure the DBObject is initialized now.
		getDBObject(false);
	}

	@Override
	protected void getEditorContentImpl(Context context, LoaderTaskManager manager) {
		DBObject dbobj = getDBObject(false);
		String connection = (dbobj != null) ? dbobj.getConnectionName() : null;

		// lock the connection as we query the database;
		// if we fail to acquire the lock, abort this task.
		boolean locked = false;
		if (connection != null) {
			if (Connections.getInstance().lock(connection, true) == false) {
				throw new OpenAbortedException();
			}
			locked = true;
		}
		try {
			super.getEditorContentImpl(context, manager);
		} finally {
			if (locked) {
				Connections.getInstance().unlock(connection);
			}
		}
	}

	@Override
	public synchronized Icon getTabIcon() {
		return (_displayModel != null) ? _displayModel.getIcon() : super.getTabIcon();
	}

	/**
	 * Refresh checks the context for changes and refreshes only if the panel's preRefresh agrees.
	 * Edit opens a TextNode in a normal editor under a wait cursor and passes any other node to
	 * the edit wizard. Both commands report handled; all others go to the superclass.
	 */
	public boolean handleEvent(IdeAction ideAction, Context context) {
		int id = ideAction.getCommandId();
		if (id == REFRESH_EDITOR_CMD_ID) {
			DBObject.tryCheckForChanges(context);
			if(_displayPanel.preRefresh()) {
				updateContent(true);
			}
			return true;
		} else if (id == EDIT_DBNODE_CMD_ID) {
			if (getDatabaseNode() instanceof TextNode) {
				Context ctx = Context.newIdeContext(getDatabaseNode());
				OpenEditorOptions options = new OpenEditorOptions(ctx);
				options.setFlags(1);
				WaitCursor _waiting = new WaitCursor(Ide.getMainWindow());
				ctx.setProject(Ide.getDefaultProject());
				try {
					_waiting.show();
					EditorManager.getEditorManager().openEditor(options);
				} finally {
					_waiting.hide();
				}
			} else {
				DataBaseNodeUtil.editNodeWizard(getDatabaseNode());
			}
			return true;
		}
		return super.handleEvent(ideAction, context);
	}

	@Override
	public boolean update(IdeAction ideAction, Context context) {
		boolean retcode = false;
		View view = context.getView();
		int id = ideAction.getCommandId();
		if (view == this) {
			if (id == 23) {
				ideAction.setEnabled(false);
				retcode = true;
			} else if (id == EDIT_DBNODE_CMD_ID) {
				if (getDatabaseNode() == null) {
					ideAction.setEnabled(false);
				}
				retcode = true;
			}
		}
		return retcode || super.update(ideAction, context);
	}

	/**
	 * True only when the user may alter the object, a Database and SchemaObject resolve, and an
	 * edit factory is registered for that pair; any missing piece returns false.
	 */
	private boolean checkCanEdit(Context context) {
		boolean retcode = false;
		DBObject dbobj = new DBObject((Element) context.getNode());
		dbobj.getObjectType();

		// First check if the user has permission to edit this type of object
		boolean permission = PermissionRegistry.canAlter(dbobj);
		// Now check if we have an edit factory for this schema object
		if (permission) {
			Database db = dbobj.getDatabase();
			if (db != null) {
				SchemaObject so = dbobj.getSchemaObject();
				if (so != null) {
					retcode = (DBEditorFactoryRegistry.getEditFactory(so, db) != null);
				}
			}
		}
		return retcode;
	}

	@SuppressWarnings("resource")
	private DBObject getDBObject(boolean forceRefresh) {
		if (m_dbObject == null || forceRefresh) {
			m_dbObject = null;
			getContext(null);
		}
		return m_dbObject;
	}

	@Override
	@SuppressWarnings("resource")
	public synchronized Context getContext(EventObject e) {
		Context ctx = super.getContext(e);
		if (ctx != null) {
			// Create the DBObject once and initialize the display model for it
			if (m_dbObject == null) {
				Node node = ctx.getNode();
				m_dbObject = (node instanceof ViewerNode) ? ((ViewerNode) node).getDBObject() : new DBObject(
						(Element) node);
				initDisplayModel(m_dbObject);
			}
			ctx.setProperty("ObjectAction.DBOBJECT", m_dbObject);
		}
		return ctx;
	}

	/**
	 * Rejects kinds by exact name or prefix, so a kind such as INDEX or any kind starting with XML
	 * gets no edit button. A remaining kind such as TABLE passes only for an Oracle object or an
	 * editable migration-repository object.
	 */
	private boolean hasPopupEditor(DBObject dbobj, String kind) {
		boolean hasPopupEditor = !(kind.equals("INDEX") || kind.equals("SYNONYM") || kind.equals("RECYCLEBIN") ||
				kind.equals("DIRECTORY") || kind.equals("PUBLIC_SYNONYM") || kind.startsWith("APEX") || kind.startsWith("JAVA") || kind.startsWith("EDITION")
				|| kind.startsWith("XML") || kind.startsWith("XDB") || kind.startsWith("SCHSCHEDULE") || kind.startsWith("SCHJOB")
				|| kind.startsWith("SCHNEWJOB") || kind.startsWith("SCHJOBCLASS") || kind.startsWith("SCHDBDESTINATION") || kind.startsWith("SCHCREDENTIAL")
				|| kind.startsWith("SCHCHAIN") || kind.startsWith("SCHPROGRAM") || kind.startsWith("SCHFILEWATCHER") || kind.startsWith("SCHDBDESTINATION") 
				|| kind.startsWith("SCHDBDESTGROUP") || kind.startsWith("SCHEXDESTGROUP")
				);
		hasPopupEditor = hasPopupEditor && (dbobj.isOracle() || checkForMigrationObjectEditable(getContext()));

		return hasPopupEditor;
	}

	@Override
	protected JComponent createViewerUI() {
		final DBObject dbo = getDBObject(false);
		final String kind = dbo.getObjectType();

		_displayPanel = new DisplayPanel(_displayModel, dbo.getDictionary(), true, getToolbar());
		_mainUI = _displayPanel.getMainUI();
		_mainUI.addPropertyChangeListener(this);
		_mainUI.setView(this);
		
		invokeLaterAfterRepaint(new Runnable() {
			public void run() {
				buildToolbar(dbo, kind);
			}
		});

		getContext().setProperty("MAIN_UI", _mainUI);
		return _displayPanel.getPanelContent();
	}

	private void buildToolbar(DBObject dbo, String kind) {
		Object retcode = null;
		// The edit action is added only when both the kind filter and the permission and factory
		// check pass.
		if (this.hasPopupEditor(dbo, kind) && checkCanEdit(getContext())) {
			getToolbar().add((ToggleAction) _editDBNodeAction).setName(_editDBNodeAction
					.getValue("Name").toString());
		}
		// The refresh action is added unless the model says not to refresh, and the client
		// property then marks the toolbar as already carrying a refresh command.
		if( !_displayModel.isNoRefresh()) {
			getToolbar().add((ToggleAction) _refreshAction).setName(_refreshAction.getValue("Name")
					.toString());
		    getToolbar().putClientProperty("EditableGridControl.NO_REFRESH_CMD", Boolean.TRUE.toString());
		}
	}

	/**
	 * Prefers the viewer node's base node and falls back to the context node; anything that is not
	 * a DatabaseNode yields null, which disables the edit command in update.
	 */
	private DatabaseNode getDatabaseNode() {
		Node obj = getViewerNode().getBaseNode();
		if (obj == null) {
			obj = getContext().getNode();
		}
		return (obj instanceof DatabaseNode) ? (DatabaseNode) obj : null;
	}

	/**
	 * Generic property access of the editor. The <code>scrollable</code>
	 * attribute is answered here; all others are passed to the superclass.
	 * 
	 * @param name
	 *            the name of the attribute to retrieve
	 * @return the value of the attribute
	 */
	@Override
	public Object getEditorAttribute(String name) {
		if ("scrollable".equals(name)) {
			return isScrollable();
		}
		return super.getEditorAttribute(name);
	}

	/**
	 * Defaults to true and is reset by initDisplayModel, where the model decides the final value.
	 */
	private boolean _scrollable = true;

	private boolean isScrollable() {
		return _scrollable;
	}

	@SuppressWarnings("resource")
	private void initDisplayModel(DBObject obj) {
		_scrollable = true;
		String x = this.getClass().toString();
		// the model number is the part of the class name after its last 'r'
		int index = x.lastIndexOf('r');

		int itemNo = Integer.parseInt(x.substring(index + 1));

		_displayModel = ((ViewerAddin) AddinManager.getAddinManager().getAddin(ViewerAddin.class)).getModel(obj, itemNo);

		if (_displayModel != null) {
			_displayModel.setConnName(obj.getConnectionName());
			// These flags keep refresh and run out of the model's own toolbar; buildToolbar adds
			// this editor's refresh action instead.
			_displayModel.getExtValues().put("no.refresh.in.toolbar", "true");
			_displayModel.getExtValues().put("no.run.in.toolbar", "true");
			// The flag is enabled and then read back, so the model can still turn editor scrolling
			// off.
			_displayModel.enableUseEditorScrollPane(true);
		   _scrollable = _displayModel.isUseEditorScrollPane();
		}
	}

	protected void updateContent() {
		updateContent(false);
	}

	@Override
	protected void updateContent(boolean forseRefresh) {
		final DBObject dbo = getDBObject(true); // will compute
		if (forseRefresh || _lastdbObject == null || !dbo.checkQualifiedNameEquals(_lastdbObject)
				|| dbo.getSchemaObject() != _lastdbObject.getSchemaObject()) {
			_displayPanel.clear();
			String connName = dbo.getConnectionName();
			Map dict = dbo.getDictionary();
			_displayModel.setConnName(connName);
			_displayPanel.setMainPanelBinds(dict);

			_lastdbObject = dbo;
			_displayPanel.refresh(forseRefresh);
			
			this.updateToolbar();

		   

		}
	}

	/**
	 * Empty hook called after each rebinding in updateContent.
	 */
	public void updateToolbar(){
		
	}
	@Override
	public BasicEditorPane getFocusedEditorPane() {
		if (null==_displayPanel) {
			return null;
		}
		Component c = _displayPanel.getFocusedComponent();
		if (c != null) {
			_lastBasicEditorPane = (c instanceof BasicEditorPane) ? (BasicEditorPane) c : null;
		}
		if (_lastBasicEditorPane == null) {
			_lastBasicEditorPane = _displayPanel.getMainUI().getCodeEditor();
		}
		return _lastBasicEditorPane;
	}

	/**
	 * Get the object to print for the associated PrintAction This method should
	 * be implemented by editor plugins that which to associate their own
	 * printable.
	 * 
	 * @return a Printable or Component that implements the Printable interface
	 */
	@Override
	public Object getPrintable() {
		return _displayPanel;
	}

	public HelpInfo getHelpInfo() {
		String helpId = _mainUI != null ? _mainUI.getHelpId() : null;
		// Falls back to a fixed help topic when the main UI is missing or supplies no id.
		String id = helpId != null ? helpId : "f1_bdbtableviewer_html";
		return new HelpInfo(id);
	}

	@Override
	public Database getDatabase() {
		// Delegates to the cached object, which must already exist.
		return m_dbObject.getDatabase();
	}

	@Override
	public Connection getConnection() {
		return m_dbObject.getConnection();
	}
	
	@Override
	public String getConnectionName() {
		return m_dbObject.getConnectionName();
	}

	public IDisplay getMainUI() {
		return _mainUI;
	}

	@Override
	public void cleanUp() {
		if (_displayModel != null) {
			_displayModel.setConnName(null);
		}

		if (this._displayPanel != null) {
			_displayPanel.close();
		}
	}

	/**
	 * Calling this again replaces _gridCtxMenu. Listeners added earlier read the field, so they
	 * then show the new menu.
	 */
	public void attachGutterMenu(BasicEditorPane ed, final LineGutterPlugin gutter) {
		_gridCtxMenu = new JPopupMenu(Messages.getString("XMLBasedEditor.12"));
		JMenuItem item = new JMenuItem(Messages.getString("XMLBasedEditor.13"));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EditorProperties props = EditorProperties.getProperties();
				// Flips the global show-line-numbers editor property, so the change reaches every
				// editor that reads those properties.
				props.putBooleanProperty("show-line-numbers", !props.getBooleanProperty("show-line-numbers"));
			}
		});
		_gridCtxMenu.add(item);
		gutter.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				int modifiers = ev.getModifiers();
				// Only presses with the middle or right button open the menu, placed at the press
				// point on the gutter.
				if (((modifiers & InputEvent.BUTTON2_MASK) != 0) || ((modifiers & InputEvent.BUTTON3_MASK) != 0)) {
					_gridCtxMenu.show(gutter, ev.getX(), ev.getY());
				}
			}
		});
		ed.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				int modifiers = ev.getModifiers();
				// Presses in the editor also show the menu, at the mouse position in the editor.
				if (((modifiers & InputEvent.BUTTON2_MASK) != 0) || ((modifiers & InputEvent.BUTTON3_MASK) != 0)) {
					_gridCtxMenu.show(ev.getComponent(), ev.getX(), ev.getY());
				}
			}
		});

	}

	public String getStatus() {
		// Connection display name, a space, then schema.object.
		return getDisplayConnectionName() + " " + m_dbObject.getSchemaName() + "." + m_dbObject.getObjectName();
	}

	private String getDisplayConnectionName() {
		return Connections.getDisplayName(m_dbObject.getConnectionName());
	}

	/**
	 * Labels and the array are created on first call; every call refreshes the texts from the
	 * cached object.
	 */
	public JComponent[] getCustomCells() {
		if (_connName == null) {
			_connName = new JLabel();
			_connName.setToolTipText(Messages.getString("XMLBasedEditor.16"));
		}
		if (_ownerName == null) {
			_ownerName = new JLabel();
			_ownerName.setToolTipText(Messages.getString("XMLBasedEditor.17"));
		}
		if (_objName == null) {
			_objName = new JLabel();
			_objName.setToolTipText(Messages.getString("XMLBasedEditor.18"));
		}

		if (_statusBarCells == null) {
			_statusBarCells = new JComponent[3];
			_statusBarCells[0] = _connName;
			_statusBarCells[1] = _ownerName;
			_statusBarCells[2] = _objName;
		}

		_connName.setText(getDisplayConnectionName());
		_ownerName.setText(m_dbObject.getSchemaName());
		_objName.setText(m_dbObject.getObjectName());
		return _statusBarCells;

	}

	public boolean isExpandable(JComponent component) {
		return false;
	}

	/**
	 * The context node must be an IViewerNode. It returns true only when its base node is a
	 * DatabaseNode whose TYPE contains one of the four MD_ markers and whose ConnectionType is
	 * MIGREPO or MIGREPOC.
	 */
	public boolean checkForMigrationObjectEditable(Context context) {
		IViewerNode viewerNode = (IViewerNode) context.getNode();
		Node child = viewerNode.getBaseNode();
		if (child instanceof DatabaseNode) {
			DatabaseNode dbnode = (DatabaseNode) child;
			String type = (String) dbnode.getProperty("TYPE");
			String connectiontype = (String) dbnode.getProperty("ConnectionType");

			if (((type.indexOf("MD_PROCEDURE") >= 0) || (type.indexOf("MD_TRIGGER") >= 0)
					|| (type.indexOf("MD_VIEW") >= 0) || (type.indexOf("MD_FUNCTION") >= 0))
					&& ("MIGREPO".equals(connectiontype) || ("MIGREPOC".equals(connectiontype)))) {

				return true;
			}
		}
		return false;
	}

	@Override
	public Component getScrollableLeftMargin() {
		Component marginComponent = null;
		if (isScrollable()) {
			if (_mainUI != null) {
				marginComponent = _mainUI.getScrollableLeftMargin();
			}
		}
		if (marginComponent == null) {
			marginComponent = super.getScrollableLeftMargin();
		}
		return marginComponent;
	}

	@Override
	public Component getScrollableTopMargin() {
		Component marginComponent = null;
		if (isScrollable()) {
			if (_mainUI != null) {
				marginComponent = _mainUI.getScrollableTopMargin();
			}
		}
		if (marginComponent == null) {
			marginComponent =  super.getScrollableTopMargin();
		}
		return marginComponent;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		String pName = ev.getPropertyName();
		if (isScrollable()) {
		   if (pName.equals("scrollable_left_margin")) {
			   firePropertyChangeEvent("scrollable_left_margin", ev.getOldValue(), ev.getNewValue());
		   } else if (pName.equals("scrollable_top_margin")) {
			   firePropertyChangeEvent("scrollable_top_margin", ev.getOldValue(), ev.getNewValue());
		   }
		}
	}

	@Override
	public ContextMenu getContextMenu() {
		ContextMenu contextMenu = null;
		if (getMainUI() != null) {
			contextMenu = getMainUI().getContextMenu();
		}
		if (null==contextMenu) {
			contextMenu = super.getContextMenu();
		}
		return contextMenu;
	}

}
