/*
 * Dispatches the cloud navigator's commands and decides when each one is enabled. handleEvent
 * routes by command ID. Connection actions go through the shared CConnections registry and the
 * ConnectionEditor dialog. Deployment actions call SftpUtil, then reload or close the matching
 * editors and refresh the tree. Connecting and log downloads run as background RaptorTasks, and
 * their listeners post dialogs and tree changes back to the Swing event thread. update repeats the
 * same ID checks against the current selection to set each action's enabled state. A single
 * instance is created lazily through the holder class.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.auth.AuthenticationFailedException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnectionEvent;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CConnectionsAdapter;
import oracle.dbtools.raptor.cloud.connection.CloudConnectionType;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.oviewer.jsoneditor.JSONComponent;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.ui.URLFileChooser;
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
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Cloud navigator controller
 * <p>
 * &middot; New connection<br>
 * &middot; Open connection<br>
 * &middot; Close connection<br>
 * &middot; Edit connection<br>
 * &middot; Delete connections<br>
 * &middot; Deployment actions<br>
 * <p>
 * 
 */
public class CloudController implements Controller {

	private static final String NEW_CLOUD_CONN_CMD = "Cloud.NewCloudConnection";
	/**
	 * Command IDs are registered by name when the class loads, so the menu listener and this
	 * controller see the same numbers.
	 */
	public static final int NEW_CLOUD_CONN_CMD_ID = Ide.findOrCreateCmdID(NEW_CLOUD_CONN_CMD);

	private static final String OPEN_CMD = "Cloud.CONNECT";
	public static final int OPEN_CMD_ID = Ide.findOrCreateCmdID(OPEN_CMD);

	private static final String CLOSE_CMD = "Cloud.DISCONNECT";
	public static final int CLOSE_CMD_ID = Ide.findOrCreateCmdID(CLOSE_CMD);

	private static final String STATUS_CMD = "Cloud.DEPLOY_STATUS";
	public static final int STATUS_CMD_ID = Ide.findOrCreateCmdID(STATUS_CMD);

	private static final String LOG_CMD = "Cloud.DELETE_LOG";
	/**
	 * handleEvent pairs this ID with clearDeploymentLogs.
	 */
	public static final int LOG_CMD_ID = Ide.findOrCreateCmdID(LOG_CMD);

	private static final String DELETE_CMD = "Cloud.DELETE_DEPLOY";
	public static final int DELETE_CMD_ID = Ide.findOrCreateCmdID(DELETE_CMD);

	private static final String DOWNLOAD_LOG_CMD = "Cloud.DOWNLOAD_LOG";
	public static final int DOWNLOAD_LOG_CMD_ID = Ide.findOrCreateCmdID(DOWNLOAD_LOG_CMD);

	/**
	 * Return true if auth canceled
	 * 
	 * @param e
	 *            exception
	 * @return true if canceled
	 */
	static boolean isCancel(Throwable e) {
		// Only an AuthenticationFailedException can count as canceled. Every other throwable,
		// including null, returns false, so its failure is shown to the user.
		if (e instanceof AuthenticationFailedException) {
			return ((AuthenticationFailedException) e).isCanceled();
		}
		return false;
	}

	/**
	 * Holder loads on the first getInstance call. The controller and the registry listener it adds
	 * are therefore created once, with class-loading thread safety.
	 */
	private static class Holder {
		private static final CloudController CONTROLLER = new CloudController();
	}

	/**
	 * Gets the singleton Controller
	 * 
	 * @return the controller
	 */
	static Controller getInstance() {
		return Holder.CONTROLLER;
	}

	/**
	 * private constructor
	 */
	private CloudController() {
		CConnections.getInstance().addListener(new CConnectionsAdapter() {
			@SuppressWarnings("unused")
			@Override
			public void connectionAdded(CConnectionEvent event) {
			}
		});
	}

	@SuppressWarnings("unused")
	@Override
	public boolean handleEvent(IdeAction ide, Context context) {
		boolean handled = false;

		Element element = context.getElement();
		int cmdid = ide.getCommandId();
		// Each deployment command reports handled even when the element is not a CloudObject.
		if (cmdid == STATUS_CMD_ID) {
			handled = true;
			if (element instanceof CloudObject) {

				String connectionName = ((CloudObject) element).getConnectionName();
				String id = ((CloudObject) element).getName();
				SftpUtil util = new SftpUtil();
				// Sets the deployment's status to APPROVED through SftpUtil, keyed by connection
				// name and object name. The editors showing it are then reloaded.
				util.updateDeploymentStatus(connectionName, id, "APPROVED");
				refreshEditors((CloudObject) element);
			}

		} else if (cmdid == LOG_CMD_ID) {
			handled = true;
			if (element instanceof CloudObject) {
				String connectionName = ((CloudObject) element).getConnectionName();
				String id = ((CloudObject) element).getName();
				SftpUtil util = new SftpUtil();
				util.clearDeploymentLogs(connectionName, id);
				refreshEditors((CloudObject) element);
			}

		} else if (cmdid == DOWNLOAD_LOG_CMD_ID) {
			handled = true;
			if (element instanceof CloudObject) {
				CloudObject cloud = (CloudObject) element;
				// The action's display name becomes the prefix of the background task's name.
				doDownloadLog(cloud, (String) ide.getValue(Action.NAME));
			}

		} else if (cmdid == DELETE_CMD_ID) {
			handled = true;
			if (element instanceof CloudObject) {
				String connectionName = ((CloudObject) element).getConnectionName();
				String id = ((CloudObject) element).getName();
				SftpUtil util = new SftpUtil();
				// Deleting is a status change to DELETED. The enclosing folder is refreshed so its
				// listing is rebuilt, and the object's editors are closed rather than reloaded.
				util.updateDeploymentStatus(connectionName, id, "DELETED");
				updateParent(context);
				closeEditors((CloudObject) element);
			}

		} else if (cmdid == NEW_CLOUD_CONN_CMD_ID) {

			createConnection();
			handled = true;

		} else if (cmdid == 56) {
			// edit properties
			if (element instanceof CloudConnection) {
				editConnection(((CloudConnection) element).getConnectionName());
				handled = true;
			}

		} else if (cmdid == 20) {
			// delete
			for (Element node : context.getSelection()) {
				if (node instanceof CloudConnection) {
					deleteConnection((CloudConnection) node, true /* with confirmation */);
					handled = true;
				}
			}

		} else if (cmdid == OPEN_CMD_ID) {
			// Open and close report handled even when the element is another type.
			if (element instanceof CloudConnection) {
				openConnection((CloudConnection) element, context);
			}
			handled = true;

		} else if (cmdid == CLOSE_CMD_ID) {
			if (element instanceof CloudConnection) {
				closeConnection((CloudConnection) element);
			}
			handled = true;
		}
		return handled;
	}

	// do download
	private void doDownloadLog(CloudObject deploy, String taskPrefix) {

		final String cName = deploy.getConnectionName();
		// The log name starts as the object name and is replaced by the value in the first DETAILS
		// row whose first column reads file_name, in any case.
		String name = deploy.getName();
		// get log_name from viewer table
		CloudViewerDetail detail = deploy.getViewers().get("DETAILS");
		// A JSONComponent is built and refreshed here only to read its table model. The object
		// must have a viewer under DETAILS.
		JSONComponent json = new JSONComponent(detail, cName);
		json.refresh();
		TableModel model = json.getTableModel();
		for (int i = 0; i < model.getRowCount(); i++) {
			if ("file_name".equalsIgnoreCase((String) model.getValueAt(i, 0))) {
				name = (String) model.getValueAt(i, 1);
				break;
			}
		}
		// For example, a file_name of app.war gives LOG_app.war. That name is both the source
		// under the relative download path and the default save name.
		final String logName = "LOG_" + name;

		final Path source = Paths.get("download", logName);
		URLFileChooser chooser = new URLFileChooser();
		chooser.setSelectedFile(new File(logName));
		int result = chooser.showSaveDialog(Ide.getMainWindow());
		// Only an approved save starts the download; any other result does nothing.
		if (JFileChooser.APPROVE_OPTION == result) {
			final String taskName = taskPrefix + "-" + logName;
			final File target = chooser.getSelectedFile();
			// Runs in the IDE status bar. Any exception from the download is logged and wrapped in
			// TaskException so the task fails.
			RaptorTask<Void> task = new RaptorTask<Void>(taskName, true, IRaptorTaskRunMode.IDE_STATUSBAR) {
				@SuppressWarnings("unused")
				@Override
				protected Void doWork() throws TaskException {
					try {
						new SftpUtil().download(cName, source, target);
						return null;
					} catch (Exception e) {
						Logger.warn(CloudController.class, e);
						throw new TaskException(e);
					}
				}
			};
			task.setCancellable(false);
			task.setPausable(false);
			task.getDescriptor().addListener(new RaptorTaskAdapter() {
				@SuppressWarnings("unused")
				@Override
				public void taskFailed(RaptorTaskEvent event) {
					final Throwable throwableFailure = event.getThrowable();
					// Authentication cancellations stay silent. Other failures show an exception
					// dialog queued onto the event thread.
					if (!isCancel(throwableFailure)) {
						SwingUtilities.invokeLater(() -> {
							ExceptionDialog.showExceptionDialog(Ide.getMainWindow(), throwableFailure, taskName,
									throwableFailure.getLocalizedMessage(), null);
						});
					}
					super.taskFailed(event);
				}

				@SuppressWarnings("unused")
				@Override
				public void taskFinished(RaptorTaskEvent event) {
					// Success is reported on the event thread. Where Desktop is supported, the
					// file opens only when confirmOrCancel returns 1. Otherwise a plain
					// confirmation is shown.
					SwingUtilities.invokeLater(() -> {
						if (Desktop.isDesktopSupported()) {
							String key = "DOWNLOAD_OK_ASK_OPEN";
							String msg = CloudBrowserResources.format(key, target.toString());
							if (1 == MessageDialog.confirmOrCancel(Ide.getMainWindow(), msg, taskName)) {
								try {
									Desktop.getDesktop().open(target);
								} catch (Exception e) {
									// A failure to open the file is only logged, because the
									// download has already completed.
									Logger.severe(CloudController.class, e);
								}
							}
						} else {
							String key = "DOWNLOAD_OK";
							String msg = CloudBrowserResources.get(key);
							MessageDialog.confirm(Ide.getMainWindow(), msg, taskName, null);
						}
					});
					super.taskFinished(event);
				}
			});
			RaptorTaskManager.getInstance().addTask(task);
		}
	}

	// refresh the enclosing cloud folder in the navigator
	private void updateParent(Context context) {
		// Refreshes the nearest CloudFolder ancestor of the selected node. The cast holds because
		// findTreeNode returns non-null only for a NavigatorWindow view.
		NavigatorTreeNode treeNode = findTreeNode(context);
		if (treeNode != null) {
			treeNode = treeNode.findAncestorTreeNode(CloudFolder.class, false);
			NavigatorWindow nw = (NavigatorWindow) context.getView();
			nw.getTree().refresh(treeNode);
		}
	}

	// close all editors for cloudObject resource
	private void closeEditors(CloudObject cloudObject) {
		// Matches are collected first and closed in a single call after the scan.
		List<Editor> allEditors = EditorManager.getEditorManager().getAllEditors();
		List<Editor> closableEditors = new ArrayList<>();
		for (Editor editor : allEditors) {
			Context context = editor.getContext();
			Node node = context != null ? context.getNode() : null;
			// Editors without a context or node can't be tied to a resource, so they are skipped.
			if (node == null) {
				continue;
			}
			URL url = node.getURL();
			String path = cloudObject.getURL().getPath();
			// This matches the object's path up to a path boundary, so editors for resources below
			// the object's path also match. For example, "/c/d1" matches "/c/d1/log".
			if (matchesPath(url.getPath(), path)) {
				closableEditors.add(editor);
			}
		}
		EditorManager.getEditorManager().closeEditors(closableEditors);
	}

	// update editors for cloudObject resource
	private void refreshEditors(CloudObject cloudObject) {
		// Uses the same path test as closeEditors. Each match gets an OBJECT_RELOADED message
		// instead of being closed.
		List<Editor> allEditors = EditorManager.getEditorManager().getAllEditors();
		for (Editor editor : allEditors) {
			Context context = editor.getContext();
			Node node = context != null ? context.getNode() : null;
			if (node == null) {
				continue;
			}
			URL url = node.getURL();
			String path = cloudObject.getURL().getPath();
			if (matchesPath(url.getPath(), path)) {
				// reload
				editor.update(null, new UpdateMessage(UpdateMessage.OBJECT_RELOADED, null));
			}
		}
	}

	// true if path occurs in urlPath and is followed there by '/' or the end of urlPath
	private static boolean matchesPath(String urlPath, String path) {
		// Each occurrence is tried in turn. For urlPath /c/d10/c/d1 and path /c/d1, the hit at 0
		// is followed by '0' and fails. The hit at 6 ends the string and matches.
		int i = urlPath.indexOf(path);
		while (i >= 0) {
			int end = i + path.length();
			// A path ending in '/' supplies its own boundary, so any occurrence of it matches.
			if (end == urlPath.length() || path.endsWith("/") || urlPath.charAt(end) == '/') {
				return true;
			}
			i = urlPath.indexOf(path, i + 1);
		}
		return false;
	}

	/**
	 * Returns null unless the view is a NavigatorWindow. It prefers the node that the context
	 * names directly. Otherwise it searches the tree from its root for the single selected element
	 * and gives up on an empty or multiple selection.
	 */
	private NavigatorTreeNode findTreeNode(Context context) {
		NavigatorTreeNode treeNode = null;
		View view = context.getView();
		if (view instanceof NavigatorWindow) {
			treeNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
			if (treeNode == null) {
				final Element[] selection = context.getSelection();
				if ((selection != null) && (selection.length == 1)) {
					Element selected = selection[0];
					if (selected != null) {
						NavigatorTree nt = ((NavigatorWindow) view).getTree();
						NavigatorTreeNode root = nt.getRoot();
						treeNode = nt.findTreeNode(selected, root);
					}
				}
			}
		}
		return treeNode;
	}

	private void openConnection(CloudConnection sel, Context ctx) {
		CloudTask<Void> task = new CloudTask<Void>(CloudBrowserResources.getString("TASK_CLOUD_CONNECT"), true,
				IRaptorTaskRunMode.TASKVIEWER) {
			@Override
			protected String getConnectionName() {
				return sel.getConnectionName();
			}

			@SuppressWarnings("unused")
			@Override
			protected Void doWork() throws TaskException {
				try {
					// Calls the node's getConnection on the task thread. An IOException fails the
					// task with its cause logged.
					sel.getConnection();
					return null;
				} catch (IOException e) {
					Logger.warn(CloudController.class, e);
					throw new TaskException(e);
				}
			}

		};
		task.getDescriptor().addListener(new RaptorTaskAdapter() {
			@SuppressWarnings("unused")
			@Override
			public void taskFailed(RaptorTaskEvent event) {
				final Throwable failure = event.getThrowable();
				// Cancelled logins show nothing. Other failures show an error dialog right away
				// when already on the event thread, or queue it onto that thread otherwise.
				if (!isCancel(failure)) {
					Runnable dialogRunnable = new ExceptionDialogRunnable(
							DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"), failure);
					if (SwingUtilities.isEventDispatchThread()) {
						dialogRunnable.run();
					} else {
						try {
							SwingUtilities.invokeLater(dialogRunnable);
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}

			@SuppressWarnings("unused")
			@Override
			public void taskFinished(RaptorTaskEvent event) {

				// expand node
				final NavigatorTreeNode[] treeNodes = NavigatorContext.getNavigatorNodesFromContext(ctx);
				// The node is expanded only when the context resolves to exactly one tree node.
				if (treeNodes.length == 1) {
					final NavigatorTreeNode connectionNode = treeNodes[0];
					// the task's listeners run on its worker thread; the tree is the event thread's
					SwingUtilities.invokeLater(() -> {
						connectionNode.getOwningNavigatorTree().expand(connectionNode, false);
					});
				}
			}
		});
		RaptorTaskManager.getInstance().addTask(task);
	}

	private void createConnection() {
		// Create and edit both reuse the shared ConnectionEditor for the cloud connection type.
		// Edit identifies the connection by name.
		ConnectionEditor dlg = ConnectionEditor.getInstance();
		dlg.createConnection(CloudConnectionType.getInstance());
	}

	private void editConnection(String connectionName) {
		ConnectionEditor dlg = ConnectionEditor.getInstance();
		dlg.editConnection(connectionName, CloudConnectionType.getInstance());
	}

	private void deleteConnection(CloudConnection cc, boolean confirm) {
		// With confirm true, the user must accept the prompt first. The connection is removed from
		// the registry only if closing it succeeds, so a connection that won't close stays
		// registered.
		String connectionName = cc.getConnectionName();
		if (confirm) {
			String msg = DatabaseNavigatorResources.format("MGR_CONFIRM_DEL", connectionName);
			final String title = DatabaseNavigatorResources.getString("MGR_CONFIRM_TITLE");
			if (!MessageDialog.confirm(null, msg, title, null, true)) {
				return;
			}
		}
		// if we are able to close the connection then remove it.
		if (closeConnection(cc)) {
			CConnections.getInstance().removeConnection(connectionName);
		}
	}

	private boolean closeConnection(CloudConnection cc) {
		// Returns the registry's result. deleteConnection uses it as its go-ahead, while the close
		// command ignores it.
		String connectionName = cc.getConnectionName();
		return CConnections.getInstance().closeConnection(connectionName);
	}

	@SuppressWarnings("unused")
	@Override
	public boolean update(IdeAction ide, Context context) {
		Element element = context.getElement();
		// Most commands are gated by singleSelection, so selecting several nodes disables them.
		boolean singleSelection = context.getSelection().length == 1;

		int cmdid = ide.getCommandId();
		// New connection is enabled whatever is selected.
		if (cmdid == NEW_CLOUD_CONN_CMD_ID) {
			ide.setEnabled(true);
			return true;

		} else if (element instanceof CloudObject) {
			if (((CloudObject) element).getObjectType().equals("DEPLOYMENTS")) {
				if (cmdid == STATUS_CMD_ID) {
					ide.setEnabled(singleSelection);
					return true;
				} else if (cmdid == LOG_CMD_ID) {
					ide.setEnabled(singleSelection);
					return true;
				} else if (cmdid == DOWNLOAD_LOG_CMD_ID) {
					CloudObject obj = (CloudObject) element;
					String connectionName = obj.getConnectionName();
					// Download is enabled only when the connection's session info reports OSS
					// enabled. getConnectionInfo must return info for the name.
					SessionInfo si = CConnections.getInstance().getConnectionInfo(connectionName);
					SessionInfo.OssInfo o = si.getOssInfo();
					boolean hasOss = o != null && o.isOssEnabled();
					ide.setEnabled(singleSelection && hasOss);
					return true;
				} else if (cmdid == DELETE_CMD_ID) {
					ide.setEnabled(singleSelection);
					return true;
				}
			}
		} else if (cmdid == 20) {
			// delete
			if (element instanceof CloudConnection) {
				ide.setEnabled(singleSelection);
				return true;
			}
		} else if (cmdid == OPEN_CMD_ID) {
			// Open is enabled only for a single closed connection, and close only for a single
			// open one. Both return true for any element type, leaving the enabled state unchanged
			// when the element is not a connection.
			if (element instanceof CloudConnection) {
				ide.setEnabled(singleSelection && !((CloudConnection) element).isConnectionOpen());
			}
			return true;

		} else if (cmdid == CLOSE_CMD_ID) {
			if (element instanceof CloudConnection) {
				ide.setEnabled(singleSelection && ((CloudConnection) element).isConnectionOpen());
			}
			return true;
		} else if (cmdid == 56) {
			// edit properties
			if (element instanceof CloudConnection) {
				// Properties can be edited only while the connection is closed.
				ide.setEnabled(singleSelection && !((CloudConnection) element).isConnectionOpen());
				return true;
			}
		}
		return false;
	}

}
