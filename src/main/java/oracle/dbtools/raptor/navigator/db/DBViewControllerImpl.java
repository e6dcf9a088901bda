/*
 * Database-navigator controller that runs the connection commands: create, open, reopen,
 * disconnect, delete, edit properties, clear filter and group by type. It also sets each command's
 * enabled state. handleEvent and update branch on the action's command id and hand any id they do
 * not claim to the superclass. Opening, reopening and disconnecting run as RaptorTaskManager tasks
 * off the event thread, and they marshal dialogs and tree changes back onto it. A
 * ConnectionAdapter, registered per controller, keeps the nodes' open state, icon overlays and
 * open/closed notifications in step with events from Connections.
 */
package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.CreateActionProvider;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.WrappedException;
import oracle.dbtools.raptor.navigator.config.NavigatorSettings;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.impl.FilterableTreeNode;
import oracle.dbtools.raptor.navigator.impl.DatabaseFolder;
import oracle.dbtools.raptor.navigator.model.ExceptionDialogRunnable;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.ssh.core.Client;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.TNSPing;
import oracle.dbtools.util.objectpriv.PermissionRegistry;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionEditor;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public class DBViewControllerImpl extends AbstractDBViewController {
    static final String OBJECT_URL = "URL";
    /**
     * Shared actions looked up by the command-id constants that handleEvent and update branch on.
     */
    public static final IdeAction ACTION_NEW_CONN = IdeAction.find(NEW_DBCONN_CMD_ID);
    public static final IdeAction ACTION_CONNECT = IdeAction.find(OPEN_CMD_ID);
    public static final IdeAction ACTION_DISCONNECT = IdeAction.find(CLOSE_CMD_ID);
    public static final IdeAction ACTION_RECONNECT = IdeAction.find(REOPEN_CMD_ID);
    public static final IdeAction ACTION_NEWOBJECT = IdeAction.find(NEW_OJBECT_CMD_ID);
    public static final IdeAction ACTION_EDITOBJECT = IdeAction.find(EDIT_OBJECT_CMD_ID);

    /**
     * Found or created by name, so this id exists even if no menu declares the grouping command.
     */
    private static final int GROUP_CONNECTION_TYPES_ID = Ide.findOrCreateCmdID("DatabaseNavigator.GroupConnections");

    /**
     * Created lazily by getCreateActionProvider. setCreateActionProvider replaces it, and setting
     * null makes the next get build a fresh DefaultCreateActionProvider.
     */
    protected static CreateActionProvider s_actionProvider;
    
    public static CreateActionProvider getCreateActionProvider() {
        if ( s_actionProvider == null ) 
            s_actionProvider = new DefaultCreateActionProvider();
        return s_actionProvider;
    }
    
    public static void setCreateActionProvider(CreateActionProvider provider) {
        s_actionProvider = provider;
    }

    /**
     * Background task that closes one named connection through Connections. Its Boolean result is
     * what closeAndDeleteConnection checks before removing the connection from its store.
     */
    private static class DisconnectTask extends DatabaseQueryTask<Boolean> {
        private String m_cName;
        private boolean m_force;
        DisconnectTask(String cName, boolean force) {
            // The task title is the formatted "disconnecting" message with the connection's
            // display name, and it runs in TASKVIEWER mode.
            super((DatabaseNavigatorResources.format("CONTROLLER_DISCONNECTING", Connections.getDisplayName(cName) )), IRaptorTaskRunMode.TASKVIEWER, false, false, true);
            m_cName = cName;
        }
        
        public String getConnectionName() {
            return m_cName;
        }

        public String getQuery() {
            return null;
        }

        // doWork() executing in background thread
        protected Boolean doWork() throws TaskException {
            // Returns the close outcome as the task result, which taskFinished listeners read with
            // getResult().
            return Connections.getInstance().closeConnection(m_cName, m_force);
        }
    }

    /**
     * Opens the connection, then expands its tree node on the event thread. It runs inside a
     * runAsTask background task, so failures are turned into an error dialog here rather than
     * thrown.
     */
    private void connect(DatabaseConnection con, Context ctx) {
      try {
          // Opening is done for its side effect; it throws IOException on failure, which leads to
          // the catch below.
          con.getConnection();
          NavigatorTree tree = getTree();
          // The node in the context is preferred; when the context holds none, the whole tree is
          // searched from the root.
          NavigatorTreeNode m = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
          if (m == null) {
          	m = tree.findTreeNode(con, tree.getRoot());
          }
          if (m!=null) {
	          // Expand only if the node found is for this exact connection object, not some other
	          // node picked from the context.
	          if (m.getElement() == con) {
	            // connect runs in a background task; the tree is the event thread's
	            final NavigatorTreeNode node = m;
	            SwingUtilities.invokeLater(new Runnable() {
	              public void run() {
	                tree.expand(node, false);
	              }
	            });
	          }
          }
      }  catch (IOException e) {
          // The real cause of a WrappedException is taken before walking the DBException chain.
          Throwable  t = e;
          if ( t instanceof WrappedException )
              t = t.getCause();
          
          //loop till no parents and pick the most specific
          Throwable root = t;
          // Walks down nested DBExceptions and keeps the deepest non-null cause. For
          // DBException(DBException(SQLException)), root ends as the SQLException. A DBException
          // with no cause stays as root itself.
          while ( t instanceof DBException )  {
              Throwable cause = t.getCause();
              if ( cause != null )
                  root = t.getCause();
              t = cause;
          }
          
          // A cancelled connect attempt is silent: no error dialog.
          if ( root instanceof ConnectionCanceledException )  return;
          final ExceptionDialogRunnable edr =
              new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("ERROR_OPENING"),
                                          root);
          // Shows the dialog directly when already on the event thread. Otherwise it blocks the
          // background task until the dialog has been handed to the event thread.
          if (SwingUtilities.isEventDispatchThread())
              edr.run();
          else {
              try {
                  SwingUtilities.invokeAndWait(edr);
              } catch (Exception se) {
                  //oh well, dialog was for information only
              }
          }
      }
    }

    /**
     * Closes and reopens an open connection in the background. It asks first when the database
     * still answers, and it drops a configured SSH host connection when the ping fails.
     */
    private static void reopenConnection(DatabaseConnection con) {
        Database d = null;
        String name = con.getQualifiedConnectionName();
        // A DBException here leaves d null, which makes the method return without doing anything.
        try{ d = Connections.getInstance().getDatabase(name, true); }catch(DBException e){}
        // Only a connection that is open and has a Database can be reopened; otherwise nothing
        // happens.
        if ( !con.isConnectionOpen() || d == null)
            return;
        boolean close;
        int time = 0; 
        
        // Refreshes the ping time so the check below uses a current reading, not a stale one.
        con.refreshPingTime();
        
        // When the ping time is above TNSPing.DOWN and the session is still alive, the user
        // decides. A dead session is reopened without asking.
        if ( con.getPingTime() > TNSPing.DOWN ) {
            if ( d.isConnectionAlive() )
                close= confirmReconnect(name);
             else //here try to reopen the connection
                 close = true;
        }
        else {
            // On this branch the connection is always reopened. For SSH connection types, the host
            // connection is closed first when both the host and tunnel names are set.
            close = true; 
            final Properties props = Connections.getInstance().getConnectionInfo(name);
            if ("SSH".equals(props.getProperty("OracleConnectionType"))) {
                String hostName = props.getProperty("SshHost.NAME");
                String tunnelName = props.getProperty("SshTunnel.NAME");
                if (!ModelUtil.hasLength(hostName) || !ModelUtil.hasLength(tunnelName)) {
                    // no complete SSH tunnel configuration, nothing to close
                } else {
                    // drop the SSH host connection so the tunnel is rebuilt on reopen
                    Client sshclient = Client.getInstance();
                    sshclient.closeConnection(sshclient.getStore().getHostDescriptor(hostName));
                }
            }
               
        }

        // The old Database is closed before a new one is requested from Connections, and the
        // result is handed to the connection node.
        if (close) {
          try {
              d.close();
              con.reopenConnection(Connections.getInstance().reopenConnection(name));
          } catch (DBException e) {
              Throwable  t = e;
              
              //loop till no parents and pick the most specific
              Throwable root = t;
              // Same unwrapping as in connect, minus the WrappedException step: root becomes the
              // deepest non-null cause below the DBExceptions.
              while ( t instanceof DBException )  {
                  Throwable cause = t.getCause();
                  if ( cause != null )
                      root = t.getCause();
                  t = cause;
              }
              
              if ( root instanceof ConnectionCanceledException )  return;
              final ExceptionDialogRunnable edr =
                  new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("ERROR_OPENING"),
                                              root);
              if (SwingUtilities.isEventDispatchThread())
                  edr.run();
              else {
                  try {
                      SwingUtilities.invokeAndWait(edr);
                  } catch (Exception se) {
                      //oh well, dialog was for information only
                  }
              }
          }
        }
    }
    /**
     * Asks the user, on the event thread, whether to force a reconnect, and returns the answer to
     * the calling thread.
     */
    private static boolean confirmReconnect(final String name) {
        // A one-element array lets the anonymous Runnable store the answer where this method can
        // read it after invokeAndWait returns.
        final boolean[] answer = new boolean[1];
        Runnable ask = new Runnable() {
            public void run() {
                answer[0] = MessageDialog.confirm(null,DatabaseNavigatorResources.format("CONFIRM_FORCE_RECONNECT", Connections.getDisplayName(name)),
                                                  DatabaseNavigatorResources.getString("CONFIRM_RECONNECT_TITLE"),
                                                  null);
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            ask.run();
        else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (Exception e) {
                // If the question cannot be shown or waited for, the answer is no, so the
                // connection is left as it is.
                return false;
            }
        }
        return answer[0];
    }
//////////////GLOBAL CONNECTION MANIPULATION//////////////////        
    
    public static void deleteConnection(DatabaseConnection con, Context ctx) throws ConnectionException {
              assert( con !=null );

              // The confirmation names the connection by its display name. Only a confirmed delete
              // starts the close-then-delete task.
              String name = con.getQualifiedConnectionName();
              if ( MessageDialog.confirm(null,
                                         DatabaseNavigatorResources.format("MGR_CONFIRM_DEL",Connections.getDisplayName(name)) ,
                                         DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE"),
                                         null, true ) ) 
                  closeAndDeleteConnection(con);
            
    }
    
    /**
     * Removes the connection from the store named by the connection, with no prompt. It returns
     * whatever removeConnection reports, and a ConnectionException is passed to the caller.
     */
    private static boolean deleteConnectionSilent(DatabaseConnection con) throws ConnectionException {
      assert( con != null );
      try {
          DatabaseConnections dbconns = DatabaseConnectionStores.getInstance().getStore(con.getStoreName());
          return dbconns.removeConnection(con.getConnectionName());
      } catch (ConnectionException ce) {
          throw ce;
      }
        
    }

    /**
     * Deletes in two steps: a DisconnectTask closes the connection in the background, and its
     * finish listener removes it from the store.
     */
    public static void closeAndDeleteConnection(final DatabaseConnection databaseConn) throws ConnectionException {
        final RaptorTask task = new DisconnectTask(databaseConn.getQualifiedConnectionName(), false);
        // remove the connection from its store once it has been closed
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
             @Override
             public void taskFinished(RaptorTaskEvent evt) {
                 try {
                    // Deletion happens only when the close task's result is Boolean.TRUE, so a
                    // connection that did not close stays in its store.
                    if ( task.getResult() == Boolean.TRUE ) {
                        deleteConnectionSilent(databaseConn);
                    }
                 } catch (final Exception ce) {
                    // The listener may run off the event thread, so the error dialog is queued
                    // onto it with invokeLater.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            MessageDialog.error(null, ce.getMessage(),
                                                DatabaseNavigatorResources.getString("CONTROLLER_CANNOT_DELETE"),
                                                null);
                        }
                    });
                 }

            }
        });
        // The listener is attached before the task is queued, so the finish event cannot come
        // before it is registered.
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    /**
     * Opens the connection editor for a new connection in the store of the current context. When
     * the context gives no store, "IdeConnections" is used.
     */
    static void createNewConnection(Context c) {
        DatabaseConnections storeConns = null;
        
        storeConns = DatabaseConnectionStores.getInstance().getCurrentStore(c);
        // A null connection name asks the editor for a new connection rather than an existing one.
        DatabaseConnectionEditor.editConnection
            (storeConns != null ? storeConns.getStoreName() : "IdeConnections", 
             null);
    }
    
    static void editConnection(String storeName, String connName) {
        DatabaseConnectionEditor.editConnection(storeName, connName);
    }//editConnection()

///////////////////////////////////////
    private static class ConnectionAdapter implements ConnectionListener {
        /**
         * Only open and close events matter to the navigator; add, remove, rename and modify are
         * ignored here.
         */
        public void connectionAdded(ConnectionEvent ce) {}
        public void connectionRemoved(ConnectionEvent ce) {}
        public void connectionRenamed(ConnectionEvent ce) {}
        public void connectionModified(ConnectionEvent ce) {}

        /**
         * Marks the navigator node open. Overlays are updated and listeners notified only when
         * openConnection() returns true.
         */
        public void connectionOpened(ConnectionEvent ce) {
            String cxtName = ce.getConnectionName();

            DatabaseConnection con = Databases.getConnectionNode(cxtName, false);
            
            if ( con != null  && con.openConnection() ) {
                updateOverlays(con);
                UpdateMessage.fireObjectOpened(con);
            }
        }

        public void connectionClosed(ConnectionEvent ce) {
            String cxtName = ce.getConnectionName();

            // The cached Database for this name is taken out of s_databases and closed, even if no
            // navigator node exists for it.
            Database d = s_databases.remove(cxtName);
            if ( d != null ) d.close();
            
            DatabaseConnection con = Databases.getConnectionNode(cxtName, false);
            
            // The node is updated only while it still reports open, so a repeated close event
            // leaves it alone and fires no second notification.
            if ( con != null && con.isConnectionOpen() ) {
                con.closeConnection(false);
                updateOverlays(con);
                UpdateMessage.fireObjectClosed(con);
            }
        }
        /**
         * Revalidates and repaints the connection's icon overlay. Nothing happens when no overlay
         * tracker is available.
         */
        private void updateOverlays(DatabaseConnection con) {
            IconOverlayTracker overlayTracker = DatabaseOverlayClient.getTracker();
            if ( overlayTracker != null ) {
                overlayTracker.validateOverlay(con);
                overlayTracker.repaintOverlays();
            }
            
        }
    }

    DBViewControllerImpl(DBNavigatorWindow w) {
        super(w);
        
        // Each controller built registers its own ConnectionAdapter with Connections.
        Connections.getInstance().addConnectionListener(new ConnectionAdapter());
    }

    private DBNavigatorWindow getNavigatorWindow() {
        return (DBNavigatorWindow)getOwningView();
    }

  // hands the context to the view's controller as a refresh action
  protected void refreshNode(Context ctx) {
    // When the action for command id 51, the view or its controller is missing, nothing is
    // refreshed.
    IdeAction refresh = IdeAction.find(51);
    if (refresh != null) {
      final Context refreshcontext = ctx;
      final View view = ctx.getView();    
      if (view != null) {
          final Controller c = view.getController();
          if (c != null) {
            c.handleEvent(refresh, refreshcontext) ;
        }
      }
    }
  }

  /**
   * Does nothing: refreshing a node never reaches its parent through this controller.
   */
  protected void refreshParent(Context ctx) { 
    return; 
  }

    private NavigatorTree getTree() {
        return getNavigatorWindow().getTree();
    }

    /**
     * Runs the command for the action's id against the context element or selection. It returns
     * true when a branch handled it; otherwise the superclass gets the action.
     */
    public boolean handleEvent(final IdeAction action_, Context ctx) {
        int cmdId = action_.getCommandId();
        boolean handled = false;
        Element o = ctx.getElement();
        if (cmdId == NEW_DBCONN_CMD_ID || cmdId == NEW_CONN_CHILD_CMD_ID) {
            createNewConnection(ctx);
            handled = true;
        } else if (cmdId == OPEN_CMD_ID) {
            if (o instanceof DatabaseConnection) {

                // The action's NAME becomes the task title, so it is what the task viewer shows
                // while the connection opens.
                final String cxtName = (String)action_.getValue(Action.NAME); // For wait message.
                
                runAsTask(cxtName, new Runnable() {
                    //runs in background thread
                    public void run() {
                      connect((DatabaseConnection)o, ctx);
                    }
                });
                handled = true;
            }
        } else if (cmdId == REOPEN_CMD_ID) {
            if (o instanceof DatabaseConnection) {
                final DatabaseConnection con = (DatabaseConnection)o;
                final String cxtName = (String)action_.getValue(Action.NAME);  // For wait message.
                runAsTask(cxtName, new Runnable() {
                    //runs in background thread
                    public void run() {
                        reopenConnection(con); 
                    }
                });
                handled = true;
            }
        } else if (cmdId == CLOSE_CMD_ID) {
            if (o instanceof DatabaseConnection) {
                String name = ((DatabaseConnection)o).getQualifiedConnectionName();
                // Disconnecting is refused while a debug session uses this connection; update also
                // keeps the action disabled in that case.
                if (DBStarterFactory.isDebugSessionActive(name)) {
                    MessageDialog.error(null,
                                        DatabaseNavigatorResources.getString("CONTROLLER_ACTIVE_DEBUGGER_MSG"),
                                        DatabaseNavigatorResources.getString("CONTROLLER_CANNOT_DISCONNECT"),
                                        null);
                } else {                    
                    DisconnectTask task = new DisconnectTask(name, false);
                    RaptorTaskManager.getInstance().addTask(task);                    
                }
                handled = true;
            }
        } else if (cmdId == 20) {
            // Each selected connection is deleted on its own, with its own confirmation. A
            // ConnectionException for one is reported without stopping the rest.
            for (Element e : ctx.getSelection()) {
                if (e instanceof DatabaseConnection) {
                    try { 
                        deleteConnection((DatabaseConnection)e, ctx);
                    } catch (ConnectionException ce) {
                        MessageDialog.error(null, ce.getMessage(),
                                            DatabaseNavigatorResources.getString("CONTROLLER_CANNOT_DELETE"),
                                            null);
                    }
                    handled = true;
                }
            }
            // connection properties
        } else if (cmdId == 56) {
            if (o instanceof DatabaseConnection) {
              DatabaseConnection con = (DatabaseConnection)o;
              editConnection(con.getStoreName(), con.getConnectionName());
              handled = true;
            }
        } else if (cmdId == CLEAR_FILTER_CMD_ID) {
          // The refresh runs only when clearFilter reports a change, and then the overlay is
          // updated first. The command counts as handled even without a filterable node.
          NavigatorTreeNode refreshNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
          if (refreshNode instanceof FilterableTreeNode) {
            FilterableTreeNode filterNode = (FilterableTreeNode)refreshNode;
            if (filterNode.clearFilter()) {
              DatabaseOverlayClient.updateOverlay(refreshNode.getElement());
              refreshNode(ctx);
            }
            }
            handled = true;
          
        } else if (cmdId == GROUP_CONNECTION_TYPES_ID) {
            NavigatorTree tree = NavigatorContext.getNavigatorTreeFromContext(ctx);
            if (tree != null) {
                NavigatorTreeNode root = tree.getRoot();
                Element rootElt = root.getElement();
                if (rootElt instanceof ConnectionStores) {
                    // The action's toggle state is the new grouping choice; it is saved in
                    // NavigatorSettings before the tree structure is rebuilt.
                    boolean isGrouped = action_.getState();
                    ConnectionStores connectionStores_o = ((ConnectionStores)rootElt);
                    NavigatorSettings.getDefaultInstance().setGroupedByType(isGrouped);
                    UpdateMessage.fireStructureChanged(connectionStores_o);
                    // The rebuild collapses the tree, so the visible root is expanded again after
                    // the structure change.
                    tree.getOwningView().expandVisibleRoot(tree);
                }
            }
            handled = true;
        } 
        // A branch that did not handle the action, such as OPEN on a non-connection, falls through
        // to the superclass.
        return handled || super.handleEvent(action_, ctx);
    }

    /**
     * Sets each command's enabled state, toggle state, icon or submenu from the context element.
     * Ids it does not claim, and local new-connection actions, also go to the superclass.
     */
    public boolean update(IdeAction action_, Context ctx) {
        boolean handled = false;
        Element o = ctx.getElement();
        
        int cmdId = action_.getCommandId();
        // Command id 47 is always disabled in this navigator.
        if (cmdId == 47) {
            action_.setEnabled(false);
            handled = true;
        } else if (cmdId == NEW_DBCONN_CMD_ID) {
            
            // A local new-connection action gets a submenu with one action per supported database
            // type. handled stays false, so super.update also runs.
            if(action_.isLocalAction()) {
                View view = ctx.getView();
                Collection<String> dbTypes = DatabaseTypeSupport.getSupportedDatabaseTypes();
                IdeAction actions[] = new IdeAction[dbTypes.size()];
                
                int idx = 0;
                for (String dbType : dbTypes) {
                    actions[idx++] = DatabaseTypeSupport.getLocalNewAction(dbType, view,false);
                }
                action_.putValue("ActionMenuActions", actions);
            }
        } else if (cmdId == OPEN_CMD_ID) {
            // Open is enabled only for a connection that is not already open.
            action_.setEnabled(o instanceof DatabaseConnection && !((DatabaseConnection)o).isConnectionOpen());
            handled = true;
        } else if (cmdId == REOPEN_CMD_ID) {
            boolean isEnabled = false;
            if ( o instanceof DatabaseConnection ) {
                DatabaseConnection con = (DatabaseConnection)o;
                // Reopen uses the fast open check, so enabling the menu item does not block on a
                // live probe.
                isEnabled = Connections.getInstance().isConnectionOpenFast(con.getQualifiedConnectionName());
            }
            action_.setEnabled(isEnabled);
            handled = true;
        } else if (cmdId == CLOSE_CMD_ID) {
            boolean isEnabled = false;
            if ( o instanceof DatabaseConnection ) {
                DatabaseConnection con = (DatabaseConnection)o;
                // Enabled only for an open connection without an active debug session, matching
                // the refusal in handleEvent.
                isEnabled = con.isConnectionOpen() && !DBStarterFactory.isDebugSessionActive(con.getQualifiedConnectionName());
            }
            action_.setEnabled( isEnabled );
            handled = true;
        } else if (cmdId == 20) {
            if (o instanceof DatabaseConnection) {
                action_.setEnabled(true);
                handled = true;
            }
        } else if (cmdId == 56) {
            if (o instanceof DatabaseConnection) {
                action_.setEnabled(true);
                handled = true;
            }
        } else if (cmdId == NEW_OJBECT_CMD_ID) {
            Database db = null;
            DBEditorFactory factory = null;
            String objectType = null;
            boolean isCreatable = false;
            // A new object is only allowed in a database folder where the permission registry
            // allows creation for that object.
            if (o instanceof DatabaseFolder && PermissionRegistry.canCreate(new DBObject(o))) {
              objectType = (String)action_.getValue("DBObjectType");
              db = (Database)action_.getValue("Database");
              factory = (DBEditorFactory)action_.getValue("DBEditorFactory");
              
              // When the action carries no DBOBJECT, the context's value is copied in, so the
              // editor factory and later handlers can see it.
              if ( (DBObject)action_.getValue("ObjectAction.DBOBJECT") == null ) 
                  action_.putValueDirectly("ObjectAction.DBOBJECT" , 
                                           ctx.getProperty("ObjectAction.DBOBJECT"));

              // Creatable only when an editor factory is attached and accepts the type and
              // database stored on the action.
              isCreatable = factory != null && factory.canCreateDBObject(null, db, objectType);
                
            }
            action_.setEnabled(isCreatable);
            handled = true;
        } else if (cmdId == CLEAR_FILTER_CMD_ID) {
          NavigatorTreeNode refreshNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
          action_.setEnabled(refreshNode instanceof FilterableTreeNode && ((FilterableTreeNode)refreshNode).isFiltered());
          handled = true;  
        } else if (cmdId == FILTER_CMD_ID) {
          DBObject dbo = new DBObject(o);
          boolean isFilterable = false;
         // Filtering is offered only for Oracle or TimesTen objects whose node is filterable and
         // can take a filter.
         if (dbo.isOracle() || dbo.isTimesTen()) {
           NavigatorTreeNode filterNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(ctx);
           if (filterNode instanceof FilterableTreeNode) {
             isFilterable = ((FilterableTreeNode)filterNode).canHaveFilter();
           }
         }
         
         action_.setEnabled(isFilterable);
          handled = true;
        } else if (cmdId == GROUP_CONNECTION_TYPES_ID) {
            NavigatorTree tree = NavigatorContext.getNavigatorTreeFromContext(ctx);
            if (tree != null) {
                NavigatorTreeNode root = tree.getRoot();
                Element rootElt = root.getElement();
                if (rootElt instanceof ConnectionStores) {
                    // The toggle follows the saved setting only under a ConnectionStores root. The
                    // icon below still follows the action's own state, with sortbytype for grouped
                    // and sortbyalpha otherwise.
                    action_.setState(NavigatorSettings.getDefaultInstance().isGroupedByType());
                }
            }
            action_.putValueDirectly(Action.SMALL_ICON, OracleIcons.getIcon(action_.getState()? "sortbytype.png" : "sortbyalpha.png"));
            action_.setEnabled(true);
            handled = true;
        }
        return handled || super.update(action_, ctx);
    }

  /**
   * Runs the runnable as a background task titled with the name, in TASKVIEWER mode. The runnable
   * must marshal its own UI work to the event thread, as connect and reopenConnection do.
   */
  private void runAsTask(final String name, final Runnable runnable) {
    final RaptorTask task = new RaptorTask<Void>(name, true, IRaptorTaskRunMode.TASKVIEWER) {
        @Override
        protected Void doWork() throws TaskException {
            runnable.run();
            return null;
        }
    };
    RaptorTaskManager.getInstance().addTask(task);

  }

}
