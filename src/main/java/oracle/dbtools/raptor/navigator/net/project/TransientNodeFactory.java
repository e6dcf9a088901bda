/*
 * Creates IDE nodes inside a private temporary directory and keeps them saved in the background.
 * findOrCreate places each node in a directory made once per run under the user temp area and
 * attaches one shared listener. When a node turns dirty, the listener queues it. A single
 * scheduled thread, started by the first queued node, saves the queue every five seconds. A node
 * that turns clean before the next run is dropped from the queue.
 */
package oracle.dbtools.raptor.navigator.net.project;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.util.Resource;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.net.DefaultNameGenerator;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public final class TransientNodeFactory
{
  private static ExecutorService s_service = null;
  private static URL s_tmpDir;
  private static NodeListener s_listener = new NodeListener() {

    @Override
    public void nodeDirtyStateChanged(NodeEvent nodeEvent, boolean isDirty) {
      Node node = nodeEvent.getNode();
      if (isDirty)
        TransientNodeFactory.addNode(node);
      else
        TransientNodeFactory.removeNode(node);
    }
  };

  /**
   * Guarded by its own monitor. A node dirtied repeatedly can appear more than once, and
   * removeNode drops only one occurrence.
   */
  private static Collection<Node> s_saveList = new ArrayList();

  private static void addNode(Node node) {
    synchronized (s_saveList) {
      s_saveList.add(node);
    }
    // The class lock makes the lazy start happen once; s_service is never reset, so only one
    // executor is created.
    synchronized (TransientNodeFactory.class) {
      if (s_service == null) {
        ScheduledExecutorService s = Executors.newScheduledThreadPool(1);
        s.scheduleAtFixedRate(new Runnable() {
          public void run() {
            Iterator it;
            // Snapshot and clear under the lock so saves run without blocking the listener; a node
            // dirtied during a save waits for the next tick.
            synchronized (TransientNodeFactory.s_saveList) {
              it = new ArrayList<Node>(TransientNodeFactory.s_saveList).iterator();
              TransientNodeFactory.s_saveList.clear();
            }
            while (it.hasNext()) {
              Node node = (Node)it.next();
              it.remove();
              try {
                node.save();
              }
              catch (IOException e) {
                // A failed save is logged and not retried unless the node is dirtied again.
                TransientURLFileSystemHelper.LOGGER.severe(e.getLocalizedMessage());
              }
            }
          }
        }
        , 5L, 5L, TimeUnit.SECONDS);
        s_service = s;
      }
    }
  }
  private static void removeNode(Node node) { synchronized (s_saveList) { s_saveList.remove(node);
    }
  }

  private static synchronized URL getTempURL()
  {
    if (s_tmpDir == null) {
      // A uniquely named directory starting with projectSupport. under the user temp area is
      // created once and then reused for every node.
      s_tmpDir = URLFactory.newDirURL(URLFactory.newUniqueURL(URLFactory.newDirURL(Resource.RAPTOR_USER_TEMP), new DefaultNameGenerator("projectSupport.", null)), "");

      boolean created = URLFileSystem.mkdirs(s_tmpDir);
      assert (created);
      try {
        // deleteOnExit removes the directory only if it is empty at exit.
        new File(s_tmpDir.toURI()).deleteOnExit();
      } catch (Exception ignore) {
      }
    }
    return (s_tmpDir);
  }

  public static <V extends Node> V findOrCreate(Class<V> type, String name)
    throws IllegalAccessException, InstantiationException
  {
    Node node = NodeFactory.findOrCreate(type, URLFactory.newURL(getTempURL(), name));

    node.addNodeListener(s_listener);

    return (V)node;
  }
}
