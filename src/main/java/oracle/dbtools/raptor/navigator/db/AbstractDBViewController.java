package oracle.dbtools.raptor.navigator.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.objectpriv.PermissionRegistry;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;
import oracle.ide.db.DBTypeDisplayRegistry;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

/**
 * Provides common database object navigator capabilities such
 * as opening editors.
 *
 */
public abstract class AbstractDBViewController implements Controller {
	
	/**
	 * Name of the property to store the database in the ideAction.
	 */
	public static final String DATABASE_KEY = "Database";
	
	/**
	 * Name of the property to store the database object factory in the ideAction. 
	 */
	public static final String DB_EDITOR_FACTORY_KEY = "DBEditorFactory";

	/**
	 * Name of the property to store the type of the db object being created in the ideAction.
	 */
	public static final String OBJECT_TYPE_KEY = "DBObjectType";

	/**
	 * Each command string is turned into an IDE command ID once, during class initialization. The
	 * strings must match the names the actions are declared under.
	 */
	private static final String EDIT_OBJECT_CMD = "DatabaseNavigator.EditObject";
	/**
	 * Command to edit a database object.
	 */
	public static final int EDIT_OBJECT_CMD_ID = Ide.findOrCreateCmdID(EDIT_OBJECT_CMD);
	
	private static final String NEW_OBJECT_CMD = "DatabaseNavigator.NewObject";
	/**
	 * Command to create a database object.
	 */
	public static final int NEW_OJBECT_CMD_ID = Ide.findOrCreateCmdID(NEW_OBJECT_CMD);

	private static final String FILTER_CMD = "DatabaseNavigator.FILTER";
	/**
	 * Command to filter the tree.
	 */
	public static final int FILTER_CMD_ID = Ide.findOrCreateCmdID(FILTER_CMD);
  
	private static final String GLOBAL_FILTER_CMD = "DatabaseNavigator.FILTER_ALL";
	/**
	 * Command to globally filter the tree.
	 */
	public static final int GLOBAL_FILTER_CMD_ID = Ide.findOrCreateCmdID(GLOBAL_FILTER_CMD);
	
	private static final String CLEAR_FILTER_CMD = "DatabaseNavigator.CLEAR_FILTER";
	/**
	 * Command to clear filter on the tree.
	 */
	public static final int CLEAR_FILTER_CMD_ID = Ide.findOrCreateCmdID(CLEAR_FILTER_CMD);
	
	private static final String NEW_CONN_CMD = "DatabaseNavigator.NewConnection";
	/**
	 * Command to create a database connection.
	 */
	public static final int NEW_DBCONN_CMD_ID = Ide.findOrCreateCmdID(NEW_CONN_CMD);
	
	private static final String NEW_CONN_CHILD_CMD = "DatabaseNavigator.NewDBConnection";
	static final int NEW_CONN_CHILD_CMD_ID = Ide.findOrCreateCmdID(NEW_CONN_CHILD_CMD);
	
	private static final String OPEN_CMD = "DatabaseNavigator.CONNECT";
	/**
	 * Command to open a database.
	 */
	public static final int OPEN_CMD_ID = Ide.findOrCreateCmdID(OPEN_CMD);
	
	private static final String CLOSE_CMD = "DatabaseNavigator.DISCONNECT";
	/**
	 * Command to close a database .
	 */
	public static final int CLOSE_CMD_ID = Ide.findOrCreateCmdID(CLOSE_CMD);

	private static final String REOPEN_CMD = "DatabaseNavigator.RECONNECT";
	/**
	 * Command to close and open a database.
	 */
	public static final int REOPEN_CMD_ID = Ide.findOrCreateCmdID(REOPEN_CMD);

	private static final String GROUP_CONNS_CMD = "DatabaseNavigator.ConnectionGrouping";
	/**
	 * Command to toggle the connection node
	 * grouping capability.
	 */
	public static final int GROUP_CONNS_ID = Ide.findOrCreateCmdID(GROUP_CONNS_CMD);

	/**
	 * Cache of databases by connection name, shared by all controllers.
	 */
	protected static Map<String, Database> s_databases = new HashMap<String, Database>();
	public static Database getDatabase(String name) {
		Database ret = s_databases.get(name);
		// A miss is looked up through Connections and stored. If that lookup fails, null is
		// returned and nothing is cached, so a later call tries again.
		if(ret == null) {
			try {
				ret = Connections.getInstance().getDatabase(name);
				s_databases.put(name, ret);
			} catch (DBException e) {
				//deal with in caller
			}
		}
		return ret;
	}


	/**
	 * Reports whether the oracle.ide.db dialog framework
	 * supports the specified database navigator node. (The database navigator
	 * could use another creation or edit editor.)
	 * 
	 * @param node the target node (should be editable)
	 * 
	 * @return <code>true</code> if the specified node can be edited by the DB
	 *         dialogs and the user has permissions to edit
	 */
	protected static boolean canEditObject(DatabaseNode node) {
		// All three must hold: the type is registered as editable, the user may alter the object,
		// and an edit factory exists. Any failure gives false.
		if (EditableTypesRegistry.canEditType((String) node.getProperty( "TYPE") )) {
			if (PermissionRegistry.canAlter(new DBObject(node))){
				return DBEditorFactoryRegistry.getEditFactory(node) != null;
			}
		}
		return false;
	}

	
	private static SchemaObject getSchemaObject(Database db, DatabaseNode node) throws DBException {
		// API_NAME is preferred over NAME when both are present.
		String objName = (String) node.getProperty("API_NAME");
		if (objName == null) {
			objName = (String) node.getProperty("NAME");
		}
			
		return db.getObject((String)node.getProperty("TYPE"),
				db.getSchema((String)node.getProperty("SCHEMA")),objName);
	}
	
	/**
	 * Updates the provided action with information containing where a newly created object will be placed.
	 * 
	 * @param action The action to be updated with new object information
	 * @param selectedDBObj The currently selected database object (used to provide a default schema)
	 * @param db The database in which the object will be created
	 * @param objectType The type of the object to create
	 * @param dbFactory The editor factory used to create the object
	 */
	protected static void updateAction(IdeAction action, DBObject selectedDBObj, final Database db, 
			final String objectType, final DBEditorFactory dbFactory) {
		
		String name = dbFactory.getCreateLabel(objectType);
		action.putValue(IdeAction.NAME, StringUtils.stripMnemonic(name));
		action.putValue(IdeAction.MNEMONIC_KEY, StringUtils.getMnemonicKeyCode(name));
        action.putValue(IdeAction.SMALL_ICON, DBTypeDisplayRegistry.getNodeIcon(objectType));		
        
        // These values are read back by createObject under the same keys.
        action.putValueDirectly(OBJECT_TYPE_KEY, objectType);
        action.putValueDirectly(DATABASE_KEY, db);
        action.putValueDirectly(DB_EDITOR_FACTORY_KEY, dbFactory);

        // Cache the selected database object so that we can use its schema 
        // when constructing the creation config
        action.putValueDirectly("ObjectAction.DBOBJECT", selectedDBObj);		
	}

	/**
	 * Closes any open editors whose node, or whose viewer's base node, is the given node.
	 * 
	 * @param node The node whose editors should be closed.
	 */
	public static void closeEditors(Node node) {
		EditorManager mgr = EditorManager.getEditorManager();
		List<Editor> allEditors = mgr.getAllEditors();
		Editor editor = null;
		Node baseNode = null;
		List<Editor> targetEditors = new ArrayList<Editor>();
		Context context = null;
		// Matching is by node identity. Viewer nodes are resolved to their base node, so viewers
		// of the node close too. Editors are collected first and closed in one call, so the list
		// being iterated is not modified.
		for (int i=0;i<allEditors.size();i++) {	      		
			editor = allEditors.get(i);
			context = editor.getContext();
			baseNode = context != null ? context.getNode() : null;
			if (baseNode instanceof IViewerNode) {
				baseNode = ((IViewerNode)baseNode).getBaseNode();
			}
			if (baseNode == node) {
				targetEditors.add(editor);
			}
		}
		mgr.closeEditors(targetEditors);
	}
	
	/**
	 * Opens or brings to the forefront the node code editor
	 * 
	 * @param node the node
	 */
	public static void openCodeEditorForNode(Node node) {
		EditorManager mgr = EditorManager.getEditorManager();
		List<Editor> allEditors = mgr.getAllEditors();
		Context existingNodeContext = null;
		Context nodeContext = null;
		Context context = null;
		Editor editor = null;
		Node baseNode = null;
		// The last editor whose node matches is reused. Editors with no context are skipped.
		for (int i=0;i<allEditors.size();i++) {	      		
			editor = allEditors.get(i);
			existingNodeContext = editor.getContext();
			baseNode = existingNodeContext != null ? existingNodeContext.getNode() : null;
			if (baseNode == node) {
				nodeContext = existingNodeContext;
			}
		}
		WaitCursor wc = null;
		// The wait cursor is shown only when a new context has to be built for the node.
		if( nodeContext == null ) {
			wc = new WaitCursor(Ide.getMainWindow());
	    	nodeContext = Context.newIdeContext(node);
		}
		if( wc != null )
			wc.show();
		try {
	      	  context = nodeContext;
	      	  CodeEditor ce = (CodeEditor)mgr.openEditor(new OpenEditorOptions(context, CodeEditor.class));
	      	  ce.setCaretPosition(0);
		} finally {
			if( wc != null )
				wc.hide();
		}
	}

	private final View m_view;
	
	/**
	 * Constructs an controller for the specified view.
	 * 
	 * @param view The view that owns this configured controller.
	 */
	protected AbstractDBViewController(View view) {
		m_view = view;
	}
	
	/**
	 * Gets the owning view of this controller.
	 * @return the owning view
	 */
	protected final View getOwningView() {
		return m_view;
	}

	
	public boolean handleEvent(IdeAction action, Context context) {
		boolean ret = false;
		// Commands from other views return false so another controller can handle them.
		if (context.getView() == m_view) {
			int cmdID = action.getCommandId();
			if (cmdID == EDIT_OBJECT_CMD_ID) {
				editObject(action, context);
				ret = true;
			} else if (cmdID == NEW_OJBECT_CMD_ID) {
				createObject(action, context);
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Updates an ideAction if it is for editing a node.
	 * 
	 * Other command IDs will not be handled.
	 * <ul>
	 * <li> For {@link #EDIT_OBJECT_CMD_ID} marks editable if its is a {@link TextNode} or
	 * a {@link DatabaseNode} which {@link EditableTypesRegistry} and
	 * {@link PermissionRegistry#canAlter(DBObject)} indicate can edited.</li>
	 * </ul>
	 */
	public boolean update(IdeAction action, Context context) {
		boolean ret = false;
		// For EDIT_OBJECT_CMD_ID, true is returned even when the node is neither type. In that
		// case the enabled state is left as it was.
		if (context.getView() == m_view) {
			Element node = context.getElement();
			if (action.getCommandId() == EDIT_OBJECT_CMD_ID) {
				if (node instanceof TextNode) {
					action.setEnabled(true);
				} else if (node instanceof DatabaseNode) {
					action.setEnabled(canEditObject((DatabaseNode)node));
				}
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Open a database object creation dialog for an object type and database that was specified
	 * in the Context's {@link IdeAction}.  
	 * @param action The action used to create the object via a database factory.
	 * @param context The contexted invoking the action.
	 * <p>
	 * The database instance is accessed via {@link #DATABASE_KEY} in the ideAction.
	 * <p>
	 * The database type is accessed via {@link #OBJECT_TYPE_KEY} in the ideAction.
	 * <p>
	 * The database object factory is accessed via {@link #DB_EDITOR_FACTORY_KEY} in the ideAction.
	 * </p>
	 */
	protected final void createObject(IdeAction action, Context context) {			
		
		String rawType = (String) action.getValue(OBJECT_TYPE_KEY);
		// A "PUBLIC" prefix and one separator character are removed. For example, "PUBLIC X"
		// becomes "X".
		final String type = rawType.startsWith("PUBLIC") ? rawType.substring(7) : rawType;
		final Database db = (Database)action.getValue(DATABASE_KEY);
		final DBEditorFactory factory = (DBEditorFactory)action.getValue(DB_EDITOR_FACTORY_KEY);
		// DATABASE_KEY must be set on the action, because the database is used here before the
		// factory is checked.
		final String connName = db.getQualifiedName();
		final DBObject dbObject = (DBObject) action.getValue("ObjectAction.DBOBJECT");
		
		// Without a factory nothing is launched.
		if (factory != null) {			
			// The dialog is deferred through the task manager as a task tied to this connection's
			// name.
			DeferUIOperationTask deferTask = new DeferUIOperationTask(DatabaseNavigatorResources.getString("CREATE_DATABASE_OBJECT")) {	
				@Override
				public String getConnectionName() {
					return connName;
				}
	
				@Override
				protected void invokeLater() {
					// With no selected object, the schema is built with a null name.
					String schemaName = dbObject != null ? dbObject.getSchemaName() : null;
					DBEditorConfig config = DBEditorConfig.newCreateConfig(db, type, new Schema(schemaName));
					factory.launchDialog(config);
				}			
			};
			RaptorTaskManager.getInstance().addTask(deferTask);
		}									
	}
	
	/**
	 * Edit the object represented by the Context's node.  
	 * 
	 * <p>
	 * If the node is a instance of {@link TextNode} (which represented code)
	 * then a code editor will be opened in edit mode.
	 * </p>
	 * 
	 * <p>
	 * If the node {@link DatabaseNode } then
	 * an edit dialog will be opened.
	 * </p>
	 * 
	 * @param action Action used to trigger this method, carrying the database
	 * under {@link #DATABASE_KEY}
	 * @param context The context whose node is edited.
	 */
	protected final void editObject(IdeAction action, Context context) {
		Node node = context.getNode();
		if (node instanceof TextNode) {
			openCodeEditorForNode( node );
		} else if ((node instanceof DatabaseNode) 
				&& canEditObject((DatabaseNode)node)) {
			DatabaseNode dbNode = (DatabaseNode)node;
			Database db = (Database)action.getValue(DATABASE_KEY);
													
			try {
				SchemaObject schemaObj = getSchemaObject(db, dbNode);
				if (schemaObj != null) {
					
					DBEditorFactory factory = DBEditorFactoryRegistry.getEditFactory(schemaObj, db);
					DBEditorConfig config = DBEditorConfig.newEditConfig(db, schemaObj);
					factory.launchDialog(config);
					// The parent is refreshed only when the dialog reports success.
					if (config.getResult() == DBEditorConfig.Result.SUCCESS) {
						refreshParent(context);
					}
				} else {
					// A missing object is turned into a DBException so it reaches the same error
					// handler as load failures.
					throw new DBException(null, "Cannot load object");
				}								
			} catch (DBException e) {
				ExceptionHandler.handleException(e);
			}										
		}
	}
	
	/**
	 * Refreshes the parent of the context's node.
	 * @param context The context to process.
	 */
	protected abstract void refreshParent(Context context);

	
	/**
	 * Refreshes the context's node.
	 * @param context The context to process.
	 */
	protected abstract void refreshNode(Context context);
}
