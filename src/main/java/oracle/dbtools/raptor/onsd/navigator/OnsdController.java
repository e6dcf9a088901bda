/*
 * Routes IDE commands for ONSD navigator nodes. update sets each command's enabled state from the
 * command id, the context element's type and the selection size. handleEvent carries the command
 * out. Connection commands go through ConnectionEditor and NSConnections. Deployment status
 * changes go through SftpUtil, tables are dropped on their connection, and folders launch the
 * new-table dialog. After a status change, drop or delete, it refreshes the nearest folder in the
 * navigator tree and reloads or closes editors whose node path contains the object's path.
 * Connecting runs as a background task whose listener reports failure in a dialog and expands the
 * node when done.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.ExceptionDialogRunnable;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.actions.OnsdNewTable;
import oracle.dbtools.raptor.onsd.connection.NSConnectionEvent;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.NSConnectionsAdapter;
import oracle.dbtools.raptor.onsd.connection.OnsdConnectionType;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.raptor.onsd.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

public class OnsdController implements Controller {
    
    /**
     * Decides whether a task failure counts as a cancellation; it returns false for every
     * throwable, so the failure dialog in openConnection is shown for every failure.
     */
    static boolean isCancel(Throwable e) {
        return false;
    }

    //Actions
    private static final String NEW_ONSD_CONN_CMD = "Onsd.NewOnsdConnection";
    /**
     * Ide.findOrCreateCmdID returns the same id for the same name, so these ids stay fixed for the
     * session and can be compared with action.getCommandId() in handleEvent and update.
     */
    public static final int NEW_ONSD_CONN_CMD_ID = Ide.findOrCreateCmdID(NEW_ONSD_CONN_CMD);

    private static final String CONNECT_CMD = "Onsd.CONNECT";
    public static final int CONNECT_CMD_ID = Ide.findOrCreateCmdID(CONNECT_CMD);

    private static final String DISCONNECT_CMD = "Onsd.DISCONNECT";
    public static final int DISCONNECT_CMD_ID = Ide.findOrCreateCmdID(DISCONNECT_CMD);


    /**
     * The open and new object commands use the database navigator's command names, so they resolve
     * to the same ids as those shared actions rather than to ids of their own.
     */
    private static final String OPEN_OBJECT_CMD = "DatabaseNavigator.OpenObject";
    public static final int OPEN_OBJECT_CMD_ID = Ide.findOrCreateCmdID(OPEN_OBJECT_CMD);

    private static final String NEW_OBJECT_CMD = "DatabaseNavigator.NewObject";
    public static final int NEW_OBJECT_CMD_ID = Ide.findOrCreateCmdID(NEW_OBJECT_CMD);

    private static final String STATUS_CMD = "Onsd.DEPLOY_STATUS";
    public static final int STATUS_CMD_ID = Ide.findOrCreateCmdID(STATUS_CMD);

    private static final String LOG_CMD = "Onsd.DELETE_LOG";
    public static final int LOG_CMD_ID = Ide.findOrCreateCmdID(LOG_CMD);

    private static final String DELETE_CMD = "Onsd.DELETE_DEPLOY";
    public static final int DELETE_CMD_ID = Ide.findOrCreateCmdID(DELETE_CMD);



    private static OnsdController s_instance = null;

    /**
     * Creates the controller on the first call and returns that same instance on every later call,
     * so the constructor's connection listener is added once.
     */
    public static Controller getInstance() {
        if (s_instance == null)
            s_instance = new OnsdController();
        return s_instance;
    }

    private OnsdController() { 
        NSConnections.getInstance().addListener(new NSConnectionsAdapter() {
            @Override
            public void connectionAdded(NSConnectionEvent e) {
            }
        });
    }


    /**
     * Dispatches on the command id and returns true only when a branch acted, which in most
     * branches also needs the context element to be of the expected node type. Ids 56 and 20 are
     * compared as raw numbers: 56 edits a single OnsdConnection, and 20 deletes every
     * OnsdConnection in the selection.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        boolean handled = false;
        Element element = context.getElement();

        int id = action.getCommandId();

        if (id == STATUS_CMD_ID) {
            if (element instanceof OnsdObject) {
                     String connectionName = (((OnsdObject) element).getConnectionName());
                    String message = ((OnsdObject) element).getName();
                    // Marks the deployment named by this node as APPROVED on its connection
                    // through SftpUtil, then sends a reload message to open editors for it so they
                    // show the new status.
                    new SftpUtil().updateDeploymentStatus(connectionName,message,"APPROVED");
                    refreshEditors(((OnsdObject) element));                   
                handled = true;
            }
        } else if (id == DELETE_CMD_ID) {
            // The tree is refreshed and open editors are closed only when dropTable returns true.
            if (element instanceof OnsdTable) {
                if (dropTable((OnsdTable) element)) {
                    // The folder above the node is refreshed so the dropped table leaves the tree,
                    // and then editors under the table's path are closed.
                    updateParent(context);
                    closeEditors((OnsdObject) element);
                }
                handled = true;
            } else if (element instanceof OnsdObject) {
                String connectionName = (((OnsdObject) element).getConnectionName());
                String message = ((OnsdObject) element).getName();;
                // Other objects are not dropped; their status is set to DELETED through SftpUtil,
                // and then the folder is refreshed and editors under the object's path are closed.
                new SftpUtil().updateDeploymentStatus(connectionName,message,"DELETED");
                updateParent(context);
                closeEditors((OnsdObject) element);
                handled = true;
            }
        } else if (id == NEW_ONSD_CONN_CMD_ID) {
            createConnection();
            handled = true;
        } else if (id == 56) {
            if (element instanceof OnsdConnection) {
                editConnection(((OnsdConnection) element).getQualifiedConnectionName());
                handled = true;
            }
        } else if (id == 20) {
            Element[] sel = context.getSelection();
            // Each selected connection is deleted on its own with notify set, so a multi-selection
            // asks for one confirmation per connection.
            for (Element element1 : sel) {
                if (element1 instanceof OnsdConnection) {
                    deleteConnection((OnsdConnection) element1, true);
                    handled = true;
                }
            }
        } else if (id == CONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                openConnection((OnsdConnection) element, context);
                handled = true;
            }
        } else if (id == DISCONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                closeConnection((OnsdConnection) element);
                handled = true;
            }
        } else if (id == NEW_OBJECT_CMD_ID) {
            // Launches the new-table dialog for this folder. Any exception while building or
            // launching it is logged and shown, and the command still counts as handled.
            if (element instanceof OnsdFolder) {

                try {
                    // The folder element is wrapped in a DBObject and handed to the new-table
                    // action before it is launched.
                    DBObject ob = new DBObject(context.getElement());
                    OnsdNewTable t = new OnsdNewTable();
                    t.setDBObject(ob);
                    t.launch();
                } catch (Exception d) {
                    ExceptionHandler.handleException(d);
                }


                handled = true;
            }
        }
        return handled;
    }

    /**
     * Refreshes the nearest OnsdFolder ancestor of the context's tree node. The cast of the view
     * holds because findTreeNode returns a node only when the view is a NavigatorWindow; when no
     * node is found nothing is refreshed.
     */
    private void updateParent(Context context) {
        NavigatorTreeNode node = findTreeNode(context);
        if (node != null) {
            NavigatorTreeNode parent = null;

            parent = node.findAncestorTreeNode(OnsdFolder.class, false);


            ((NavigatorWindow) context.getView()).getTree().refresh(parent);
        }
    }

    /**
     * Closes every open editor whose node URL path contains the element's path as a substring,
     * which also takes in nodes whose paths extend it. Matches are collected first and closed in
     * one call after the loop, so the editor list is not changed while it is walked; editors
     * without a context or node are skipped.
     */
    private void closeEditors(OnsdObject element) {
        EditorManager em = EditorManager.getEditorManager();
        List<Editor> edit = em.getAllEditors();
        List<Editor> removed = new ArrayList<Editor>();
        for (Editor editor : edit) {
            Context con = editor.getContext();
            Node context = con == null ? null : con.getNode();
            if (context != null && context.getURL().getPath().contains(element.getURL().getPath())) {
                removed.add(editor);
            }
        }
        EditorManager.getEditorManager().closeEditors(removed);
    }

    /**
     * Uses the same path-substring match as closeEditors but leaves the editors open, sending each
     * an OBJECT_RELOADED update instead.
     */
    private void refreshEditors(OnsdObject element) {
        EditorManager em = EditorManager.getEditorManager();
        List<Editor> edit = em.getAllEditors();
        for (Editor editor : edit) {
            Context con = editor.getContext();
            Node context = con == null ? null : con.getNode();
            if (context != null && context.getURL().getPath().contains(element.getURL().getPath())) {
                editor.update(null, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, null));
            }
        }
    }

    /**
     * Finds the tree node first from the navigator context and, failing that, by searching the
     * tree from its root for the one selected element. Returns null when the view is not a
     * NavigatorWindow, the selection is missing, empty or holds more than one element, or no node
     * matches.
     */
    private NavigatorTreeNode findTreeNode(Context context) {
        NavigatorTreeNode node = null;
        View view = context.getView();
        if (view instanceof NavigatorWindow) {
            node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
            if (node == null) {
                // See if we can infer the node by just looking at the current selection.
                Element[] sel = context.getSelection();
                if (sel != null && sel.length == 1) {
                    Element element = sel[0];
                    if (element != null) {
                        NavigatorTree tree = ((NavigatorWindow) view).getTree();
                        node = tree.findTreeNode(element, tree.getRoot());
                    }
                }
            }
        }
        return node;
    }

    /**
     * Opens the connection in a task handed to RaptorTaskManager and shown in the task viewer
     * rather than on the calling thread; the node is expanded only after the task finishes.
     */
    private void openConnection(final OnsdConnection sel, final Context ctx) {
        OnsdTask task = new OnsdTask<Void>(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true,
                                       IRaptorTaskRunMode.TASKVIEWER) {

            @Override
            protected String getConnectionName() {
                return sel.getQualifiedConnectionName();
            }

            @Override
            protected Void doWork() throws TaskException {
                try {
                    // Calling getConnection is what opens it; an IOException is logged and
                    // rethrown as a TaskException, so the task ends as failed and the taskFailed
                    // listener below reports it.
                    sel.getConnection();
                } catch (IOException e) {
                    Logger.warn(OnsdController.class, e);
                    throw new TaskException(e);
                }
                return null;
            }
        };
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskFailed(RaptorTaskEvent e) {
                Throwable ee = e.getThrowable();
                if (!isCancel(ee)) {
                    Runnable r =
                        new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"),
                                                    ee);
                    // The error dialog must run on the event thread: it runs directly when already
                    // there and is otherwise queued with invokeLater.
                    if (SwingUtilities.isEventDispatchThread()) {
                        r.run();
                    } else {
                        try {
                            SwingUtilities.invokeLater(r);
                        } catch (Exception ee1) {
                        }
                    }
                }
            }

            @Override
            public void taskFinished(RaptorTaskEvent e) {
                // Expand the node in the tree when the context holds exactly one.
                NavigatorTreeNode[] tNodes = NavigatorContext.getNavigatorNodesFromContext(ctx);
                if (tNodes.length == 1) {
                    NavigatorTreeNode tNode = tNodes[0];
                    // the task's listeners run on its worker thread; the tree is the event thread's
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            tNode.getOwningNavigatorTree().expand(tNode, false);
                        }
                    });
                }
            }

        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Opens the connection editor to create a new connection of the ONSD connection type and
     * returns the editor's result.
     */
    private String createConnection() {
        OnsdConnectionType ct = OnsdConnectionType.getInstance();
        ConnectionEditor ce = ConnectionEditor.getInstance();
        return ce.createConnection(ct);
    }

    private void editConnection(String name) {
        OnsdConnectionType ct = OnsdConnectionType.getInstance();
        ConnectionEditor.getInstance().editConnection(name, ct);
    }

    /**
     * With notify set, the user must confirm first, and a refusal returns with nothing changed.
     * The connection is removed from NSConnections only when closing it reports true, so a
     * connection that fails to close stays registered.
     */
    private void deleteConnection(OnsdConnection sel, boolean notify) {
        String name = sel.getQualifiedConnectionName();
        if (notify) {
            String msg = DatabaseNavigatorResources.format("MGR_CONFIRM_DEL", name);
            if (!MessageDialog.confirm(null, msg, DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE"),
                                       null, true)) {
                return;
            }
        }
        if (closeConnection(sel)) {
            NSConnections conns = NSConnections.getInstance();
            conns.removeConnection(name);
        }
    }

    /**
     * Closes the connection by its qualified name through NSConnections and passes on its success
     * flag, which deleteConnection depends on.
     */
    private boolean closeConnection(OnsdConnection sel) {
        String name = sel.getQualifiedConnectionName();
        NSConnections conns = NSConnections.getInstance();
        return conns.closeConnection(name);
    }

    /**
     * Runs the drop synchronously on the table's connection. Any exception is logged and shown,
     * and becomes a false result instead of propagating.
     */
    private boolean dropTable(OnsdTable sel) {
        try {
            String name = sel.getConnectionName();
            NSConnections conns = NSConnections.getInstance();
            // The connection is looked up by the table's connection name, and a DROP TABLE
            // statement built from the table's name is run through the store's table API, waiting
            // for it to finish.
            conns.getConnection(name, false).getStore().getTableAPI().executeSync("DROP TABLE " + sel.getName());
            return true;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return false;
        }

    }

    /**
     * Sets the enabled state for a command and returns true when this controller has settled it.
     * The branches form one else-if chain. The new-connection and open-object ids are settled
     * first for any element. An OnsdTable or OnsdObject element then stops the chain, so the later
     * ids are never checked for those elements and return false unless matched inside their
     * branch.
     */
    public boolean update(IdeAction action, Context context) {
        Element element = context.getElement();

        // n is the number of selected elements; most commands are enabled only when exactly one is
        // selected.
        int n = context.getSelection().length;
        int id = action.getCommandId();

        if (id == NEW_ONSD_CONN_CMD_ID) {
           
            action.setEnabled(true);
            return true;
        } else if (id == OPEN_OBJECT_CMD_ID) {
            action.setEnabled(n == 1);
            return true;
        } else if (element instanceof OnsdTable) {
            if (id == DELETE_CMD_ID) {
                action.setEnabled(n == 1);
                return true;
            }
        } else if (element instanceof OnsdObject) {
            // Status, log and delete are offered only for objects whose type name is DEPLOYMENTS;
            // for other object types these ids fall through to return false.
            if (((OnsdObject) element).getTypeName().equals("DEPLOYMENTS")) {
                if (id == STATUS_CMD_ID) {
                    action.setEnabled(n == 1);
                    return true;
                }else if (id == LOG_CMD_ID) {
                    action.setEnabled(n == 1);
                    return true;
                }else if (id == DELETE_CMD_ID) {
                    action.setEnabled(n == 1);
                    return true;
                }
            }
        } else if (id == 20) {          
            if (element instanceof OnsdConnection) {
                action.setEnabled(n == 1);
                return true;
            }
        } else if (id == CONNECT_CMD_ID) {
            // Connect is enabled only for a closed connection and disconnect only for an open one,
            // each with one element selected. For a non-connection element these branches still
            // return true without touching the enabled state.
            if (element instanceof OnsdConnection) {
                boolean opened = ((OnsdConnection) element).isConnectionOpen();
                action.setEnabled(n == 1 && !opened);
            }
            return true;
        } else if (id == DISCONNECT_CMD_ID) {
            if (element instanceof OnsdConnection) {
                boolean opened = ((OnsdConnection) element).isConnectionOpen();
                action.setEnabled(n == 1 && opened);
            }
            return true;
        } else if (id == 56) {
            if (element instanceof OnsdConnection) {
                action.setEnabled(n == 1);
                return true;
            }
        } else if (id == NEW_OBJECT_CMD_ID) {
            // Returns true even when the element is not a folder, leaving the previous enabled
            // state in place.
            if (element instanceof OnsdFolder) {
                action.setEnabled(n == 1);
            }
            return true;
        }
        return false;
    }
}
