/*
 * Keeps one IDE project per database connection inside a shared Databases workspace under the
 * product's system projects directory, and saves their dirty nodes in the background. One
 * NodeListener, attached to the workspace and to every project, queues nodes when they become
 * dirty and dequeues them when they become clean. The first queued node starts a single-thread
 * scheduled task that drains the queue every five seconds. A connection listener keeps the
 * name-to-project map in step with renames and removals. s_saveList guards its own contents, and
 * the class lock guards the executor, project map, workspace and directory fields.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.raptor.connections.AbstractConnectionListener;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.util.Logger;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ideri.util.Product;
import oracle.javatools.util.ModelUtil;

public class ProjectTracker
{
  static final String PROJECTS_DIRECTORY = "projects";
  private static NodeListener s_listener;

  static
  {
    // Queues dirty nodes for the timed save and drops nodes that become clean, so a node already
    // saved elsewhere is not saved again.
    s_listener = new NodeListener()
    {
      public void nodeDirtyStateChanged(NodeEvent event, boolean dirty)
      {
        Node node = event.getNode();
        if (dirty)
        {
          addNode(node);
        }
        else
        {
          removeNode(node);
        }
      }
    };
  }

  private static ExecutorService s_service = null;
  /**
   * A node reported dirty twice without going clean is listed twice; removeNode drops only one
   * occurrence.
   */
  private static Collection<Node> s_saveList = new ArrayList<Node>();

  private static void addNode(Node node)
  {
    synchronized (s_saveList)
    {
      s_saveList.add(node);
    }
    // The executor is created once, under the class lock, on the first dirty node; its first run
    // is 5 seconds later and then every 5 seconds.
    synchronized (ProjectTracker.class)
    {
      if (s_service == null)
      {
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        service.scheduleAtFixedRate(new Runnable()
        {
          @Override
          public void run()
          {
            // Holding the list lock for the whole drain makes addNode and removeNode wait while
            // saves run.
            synchronized (s_saveList)
            {
              for (Iterator<Node> iterator = s_saveList.iterator(); iterator.hasNext();)
              {
                Node node = iterator.next();
                // Each node is removed before its save, so a save that throws IOException is
                // logged and not retried until the node is queued again.
                iterator.remove();
                try
                {
                  node.save();
                }
                catch (IOException e)
                {
                  Logger.severe(ProjectTracker.class, e.getLocalizedMessage());
                }
              }
            }
          }
        }, 5L, 5L, TimeUnit.SECONDS);
        s_service = service;
      }
    }
  }

  private static void removeNode(Node node)
  {
    synchronized (s_saveList)
    {
      s_saveList.remove(node);
    }
  }

  private static URL s_projDir;

  /**
   * Resolves the projects folder under the product's system directory and creates it on first use.
   */
  private static synchronized URL getProjectDirectory()
  {
    if (s_projDir == null)
    {
      URL url = ExtensionRegistry.getExtensionRegistry().getSystemDirectory(Product.getProductID());
      assert url != null;
      s_projDir = URLFactory.newDirURL(url, PROJECTS_DIRECTORY);
      URLFileSystem.mkdir(s_projDir);
    }
    return s_projDir;
  }

  /**
   * Keyed by the connection name passed to getProject; read and written only under the class lock.
   */
  private static Map<String, Project> s_projects = new HashMap<String, Project>();

  static
  {
    Connections.getInstance().addConnectionListener(new AbstractConnectionListener()
    {
      @Override
      public void connectionRenamed(ConnectionEvent event)
      {
        synchronized (ProjectTracker.class)
        {
          handleRename(event.getOldName(),
              event.getConnectionName());
        }

      }

      @Override
      public void connectionModified(ConnectionEvent event)
      {
        // A modification is handled like a rename, and handleRename does nothing when the old and
        // new names are equal.
        synchronized (ProjectTracker.class)
        {
          handleRename(event.getOldName(),
              event.getConnectionName());
        }
      }

      private void handleRename(String oldName,String newName)
      {
        if (ModelUtil.areDifferent(oldName, newName))
        {
          // Re-keys the project under the new name, and renames its .jpr file inside the same
          // parent directory so a store subdirectory is kept, then fires a rename notice.
          Project project = s_projects.remove(oldName);
          if (project != null)
          {
            s_projects.put(newName, project);
            // rename the underlying URL
            project.setURL(URLFactory.newURL(URLFileSystem.getParent(project.getURL()), Connections.getConnectionName(newName)+".jpr"));
            UpdateMessage.fireObjectRenamed(project);
          }
        }
      }

      @Override
      public void connectionRemoved(ConnectionEvent event)
      {
        // The map entry is removed under the lock. The project is then dropped from the workspace,
        // evicted from the NodeFactory cache and its file deleted, so a later getProject with the
        // same name builds a new project.
        String connectionName = event.getConnectionName();
        Project project;
        synchronized (ProjectTracker.class)
        {
          project = s_projects.remove(connectionName);
        }
        if (project != null)
        {
          Workspace globalWorkspace = getGlobalWorkspace();
          if (globalWorkspace != null)
          {
            globalWorkspace.remove(project);
          }
          URL url = project.getURL();
          NodeFactory.uncache(url);
          URLFileSystem.delete(url);
        }

      }
    });
  }

  private static final String WORKSPACE_NAME = "Databases";
  private static Workspace s_wks;

  /**
   * Finds or creates Databases.jws in the projects folder, attaches the save listener and
   * registers it with the IDE. On a reflection failure it logs and returns null, and the next call
   * tries again because s_wks stays null.
   */
  public static synchronized Workspace getGlobalWorkspace()
  {
    if (s_wks == null)
    {
      URL wsURL = URLFactory.newURL(getProjectDirectory(), WORKSPACE_NAME + ".jws");
      try
      {
        s_wks =
            NodeFactory.findOrCreate(Workspace.class,
                wsURL);
        s_wks.addNodeListener(s_listener);
        Ide.getWorkspaces().add(s_wks);
      }
      catch (IllegalAccessException e)
      {
        Logger.severe(ProjectTracker.class, e);
      }
      catch (InstantiationException e)
      {
        Logger.severe(ProjectTracker.class, e);
      }
    }
    return s_wks;
  }

  /**
   * With store name S and connection name N the file is projects/S/N.jpr, and without a store
   * projects/N.jpr. On a reflection failure nothing is cached and null is returned.
   */
  public static synchronized Project getProject(String connectionName)
  {
    Project project = s_projects.get(connectionName);
    if (project==null) {
      URL dir = getProjectDirectory();
      String store = Connections.getStoreName(connectionName);
      if (store!=null) {
        dir = URLFactory.newURL(dir,store);
      }
      URL url = URLFactory.newURL(dir,Connections.getConnectionName(connectionName)+".jpr");
      try
      {
        project =
            NodeFactory.findOrCreate(Project.class,
                url);
        project.addNodeListener(s_listener);
        s_projects.put(connectionName, project);
        Workspace globalWorkspace = getGlobalWorkspace();
        if (globalWorkspace!=null)
          globalWorkspace.add(project);
      }
      catch (IllegalAccessException e)
      {
        Logger.severe(ProjectTracker.class, e);
      }
      catch (InstantiationException e)
      {
        Logger.severe(ProjectTracker.class, e);
      }
    }
    return project;
  }
}
