/*
 * Runs the navigator commands that file connections into folders, take them out, rename or remove
 * folders, and close every connection under a folder or owner. handleEvent finds the
 * ConnectionFolderOwnerTreeNode above the selected node and shows the selection dialogs. It
 * gathers choices from that owner and its sibling owners through fetch, then hands the result to
 * the owner node. Disconnect collects qualified connection names and closes them in a background
 * CloseTask. update sets the disconnect command's enabled state from whether any connection
 * beneath the element is open.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;

public class DatabasesFoldersController implements Controller
{
  /**
   * Each command name is paired with the IDE command id registered for it; handleEvent and update
   * dispatch on the ids.
   */
  public static final String CONNECTION_CATEGORY = "DatabaseNavigator.CategorizeConnection";
  public static final int CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID("DatabaseNavigator.CategorizeConnection");
  public static final String REMOVE_CONNECTION_CATEGORY = "DatabaseNavigator.RemoveCategory";
  public static final int REMOVE_CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID("DatabaseNavigator.RemoveCategory");
  public static final String REMOVE_FROM_FOLDER = "DatabaseNavigator.RemoveConnFromFolder";
  public static final int REMOVE_FROM_FOLDER_ID = Ide.findOrCreateCmdID("DatabaseNavigator.RemoveConnFromFolder");
  public static final String RENAME_CONNECTION_CATEGORY = "DatabaseNavigator.RenameCategory";
  public static final int RENAME_CONNECTION_CATEGORY_ID = Ide.findOrCreateCmdID("DatabaseNavigator.RenameCategory");
  public static final String DISCONNECT_CONNECTION_FROM_FOLDER = "DatabaseNavigator.Disconn_Database";
  public static final int DISCONNECT_CONNECTION_FROM_FOLDER_ID = Ide.findOrCreateCmdID("DatabaseNavigator.Disconn_Database");

  @Override
  public boolean handleEvent(IdeAction cmd, Context context)
  {
    boolean handled = false;
    int commandId = cmd.getCommandId();
    Element[] selection = context.getSelection();
    NavigatorTreeNode selected = NavigatorContext.getFirstNavigatorTreeNodeFromContext(context);
    // With no navigator node in the context, the command is left unhandled.
    if (selected == null)
    {
      return false;
    }
    NavigatorTree nav = NavigatorContext.getNavigatorTreeFromContext(context);
    if (CONNECTION_CATEGORY_ID == commandId)
    {
      ConnectionFolderOwnerTreeNode connFolder = (ConnectionFolderOwnerTreeNode)selected.findAncestorTreeNode(ConnectionFolderOwner.class, true);
      DatabasesFolder currentFolder = selected.findAncestorElement(DatabasesFolder.class, false);
      // Offered paths are the deduplicated union of this owner's folder paths and those of its
      // sibling owners.
      TreePath[] folders = fetch(connFolder, true, new Fetcher<TreePath>()
      {
        public TreePath[] fetch(ConnectionFolderOwnerTreeNode node)
        {
          return node.getFolderNames();
        }
      }, new TreePath[0]);
      // Preselects the current folder's path; it is null when the selected node is not inside a
      // folder.
      TreePath currFilePath = currentFolder != null ? connFolder.getTreePath(currentFolder) : null;
      TreePath treePath = FolderSelectionPanel.getFolder(folders, currFilePath, !(selection[0] instanceof IConnectionNode));
      // A null result leaves the folders unchanged, and the command counts as handled either way.
      if (treePath != null)
      {
        connFolder.updateFolder(nav, treePath, selection);
      }
      handled = true;
    }
    else if (REMOVE_FROM_FOLDER_ID == commandId)
    {
      ConnectionFolderOwnerTreeNode connFolder = (ConnectionFolderOwnerTreeNode)selected.findAncestorTreeNode(ConnectionFolderOwner.class, true);
      // Passes a null path to the same updateFolder call that the categorize branch makes with a
      // chosen path.
      connFolder.updateFolder(nav, null, selection);
      handled = true;
    }
    else if (RENAME_CONNECTION_CATEGORY_ID == commandId)
    {
      // Casts without a check; the menu listener offers this command only when exactly one
      // DatabasesFolder is selected.
      DatabasesFolder folder = (DatabasesFolder)selection[0];
      ConnectionFolderOwnerTreeNode connFolder = (ConnectionFolderOwnerTreeNode)selected.findAncestorTreeNode(ConnectionFolderOwner.class, true);
      String original = folder.getName();
      // Names of the folder's siblings, here and under sibling owners, go to the dialog as the
      // existing names.
      String[] existingNames = fetch(connFolder, true, new Fetcher<String>()
      {
        public String[] fetch(ConnectionFolderOwnerTreeNode node)
        {
          return node.getSiblingNames(folder);
        }
      }, new String[0]);
      String newName = FolderNamePanel.getFolderName(existingNames, original);
      // A null name leaves the folder unrenamed.
      if (newName != null)
      {
        connFolder.renameFolder(folder, newName);
      }
      handled = true;
    }
    else if (REMOVE_CONNECTION_CATEGORY_ID == commandId)
    {
      DatabasesFolder folder = (DatabasesFolder)selection[0];
      ConnectionFolderOwnerTreeNode connFolder = (ConnectionFolderOwnerTreeNode)selected.findAncestorTreeNode(ConnectionFolderOwner.class, true);
      connFolder.removeFolder(folder);
      handled = true;
    }
    else if (commandId == DISCONNECT_CONNECTION_FROM_FOLDER_ID)
    {
      // The action's Name value becomes the name of the close task.
      String name = (String)cmd.getValue("Name");
      List<String> conns = new ArrayList();
      // An owner contributes only its direct connection children, while a folder is searched
      // through its subfolders too.
      if ((selection[0] instanceof ConnectionFolderOwner))
      {
        conns.addAll(getConnections((ConnectionFolderOwner)selection[0]));
      }
      else
      {
        if ((selection[0] instanceof DatabasesFolder))
        {
          conns.addAll(getConnections((DatabasesFolder)selection[0]));
        }
      }
      // No task is queued when no connections were found.
      if (conns.size() > 0)
      {
        RaptorTask task = new CloseTask(name, conns.toArray(new String[0]));
        task.getDescriptor().addListener(new RaptorTaskAdapter()
        {
          public void taskFinished(RaptorTaskEvent e)
          {
            // The notice is posted with invokeLater so that the dialog is shown on the Swing event
            // thread, whatever thread reports the finish.
            SwingUtilities.invokeLater(new Runnable()
            {
              @Override
              public void run()
              {
                MessageDialog.information(Ide.getMainWindow(), DatabaseNavigatorResources.getString("CONN_CLOSED_LABEL"), null, null);
              }
            });
          }
        });
        RaptorTaskManager taskMgr = RaptorTaskManager.getInstance();
        taskMgr.addTask(task);
      }
      handled = true;
    }
    return handled;
  }

  /**
   * Background task that closes a fixed array of qualified connection names.
   */
  private static class CloseTask extends RaptorTask<Void>
  {
    private String[] m_conns;

    CloseTask(String taskName, String[] conns)
    {
      super(taskName, false, IRaptorTaskRunMode.TASKVIEWER);
      m_conns = conns;
    }

    @Override
    protected Void doWork()
      throws TaskException
    {
      Connections conns = Connections.getInstance();
      for (String conn : m_conns)
      {
        // Connections that are already closed are skipped.
        if (conns.isConnectionOpen(conn))
        {
          conns.closeConnection(conn, true);
        }
      }
      return null;
    }
  }

  /**
   * Collects qualified names depth-first in getChildren order. A folder holding connection A, then
   * a subfolder holding B, yields [A, B].
   */
  private List<String> getConnections(DatabasesFolder folder)
  {
    List<String> conns = new ArrayList();
    Iterator children = folder.getChildren();
    while (children.hasNext())
    {
      Element e = (Element)children.next();
      if ((e instanceof IConnectionNode))
      {
        conns.add(((IConnectionNode)e).getQualifiedConnectionName());
      }
      else if ((e instanceof DatabasesFolder))
      {
        conns.addAll(getConnections((DatabasesFolder)e));
      }
    }
    return conns;
  }

  /**
   * Looks at direct children only; folders under the owner are not searched.
   */
  private List<String> getConnections(ConnectionFolderOwner connFolder)
  {
    List<String> conns = new ArrayList();
    Iterator children = connFolder.getChildren();
    while (children.hasNext())
    {
      Element e = (Element)children.next();
      if ((e instanceof IConnectionNode))
      {
        conns.add(((IConnectionNode)e).getQualifiedConnectionName());
      }
    }
    return conns;
  }

  @Override
  public boolean update(IdeAction cmd, Context context)
  {
    // Rename, remove-category and remove-from-folder are claimed without changing their enabled
    // state. Disconnect is enabled only when some connection beneath the element is open. Every
    // other command, categorize included, returns false.
    int commandId = cmd.getCommandId();
    if ((commandId == RENAME_CONNECTION_CATEGORY_ID) || (commandId == REMOVE_CONNECTION_CATEGORY_ID) || (commandId == REMOVE_FROM_FOLDER_ID))
    {
      return true;
    }
    if (commandId == DISCONNECT_CONNECTION_FROM_FOLDER_ID)
    {
      Element element = context.getElement();
      cmd.setEnabled(isAnyconnectionOpen(element));
      return true;
    }
    return false;
  }

  /**
   * Searches the same connections as getConnections, but stops at the first open one. It recurses
   * into subfolders only when it starts from a folder.
   */
  private boolean isAnyconnectionOpen(Element element)
  {
    if ((element instanceof ConnectionFolderOwner))
    {
      ConnectionFolderOwner connFolder = (ConnectionFolderOwner)element;
      Iterator children = connFolder.getChildren();
      while (children.hasNext())
      {
        Element e = (Element)children.next();
        if (((e instanceof IConnectionNode)) && (Connections.getInstance().isConnectionOpen(((IConnectionNode)e).getQualifiedConnectionName())))
        {
          return true;
        }
      }
    }
    else if ((element instanceof DatabasesFolder))
    {
      DatabasesFolder folder = (DatabasesFolder)element;
      Iterator children = folder.getChildren();
      while (children.hasNext())
      {
        Element e = (Element)children.next();
        if (((e instanceof IConnectionNode)) && (Connections.getInstance().isConnectionOpen(((IConnectionNode)e).getQualifiedConnectionName())))
        {
          return true;
        }
        if (((e instanceof DatabasesFolder)) && (isAnyconnectionOpen((DatabasesFolder)e)))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the union of existing, the fetcher's results for node, and, when includeSiblingFolders
   * is set, its results for every other ConnectionFolderOwnerTreeNode under the same parent. If
   * node gives {A, B} and a sibling gives {B, C}, the result holds A, B and C once each.
   */
  private <T> T[] fetch(ConnectionFolderOwnerTreeNode node, boolean includeSiblingFolders, Fetcher<T> fetcher, T[] existing)
  {
    Set<T> duplicateMap = new HashSet(Arrays.asSet(existing));
    duplicateMap.addAll(Arrays.asSet(fetcher.fetch(node)));
    if (includeSiblingFolders)
    {
      NavigatorTreeNode parent = (NavigatorTreeNode)node.getParent();
      if (parent != null)
      {
        for (Iterator childNodes = parent.getChildNodes(); childNodes.hasNext();)
        {
          NavigatorTreeNode child = (NavigatorTreeNode)childNodes.next();
          if ((child != node) && ((child instanceof ConnectionFolderOwnerTreeNode)))
          {
            duplicateMap.addAll(Arrays.asSet(fetcher.fetch((ConnectionFolderOwnerTreeNode)child)));
          }
        }
      }
    }
    // Order follows the HashSet, not the inputs. When existing is too short, as with the empty
    // arrays the callers pass, toArray allocates a new array of its runtime type.
    return duplicateMap.toArray(existing);
  }

  /**
   * Callback that lets fetch collect either folder paths or folder names from each owner node.
   */
  private abstract interface Fetcher<T>
  {
    public abstract T[] fetch(ConnectionFolderOwnerTreeNode node);
  }
}
