/*
 * Opens a URL through identifier navigation and, once an editor showing that URL becomes the
 * active view, keeps that editor and applies the requested pin state. Until the editor is
 * captured, refresh calls only open the URL again if it was never shown; after capture, each
 * refresh schedules a delayed reload on a timer. A pending reload is replaced by each new refresh
 * call. The reload first asks for the object's connection, ignoring failures, and then sends the
 * editor a node-modified update.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;

/**
 * Opens the viewer for a URL and refreshes that viewer on request.
 */
public class AsynchronousViewerRunner implements IProcessMonitor {
  private AsynchronousViewerEditor viewer;
  private URL url;
  private boolean pinned;
  /**
   * The timer runs as a daemon, so a pending refresh does not keep the JVM alive.
   */
  private Timer timer = new Timer(true);
  private TimerTask refreshTask;
  private boolean shown;
  private ActiveViewListener viewListener;

  
  public AsynchronousViewerRunner(URL url, boolean pinned) {
    assert(url != null);
    this.url = url;
    this.pinned = pinned;
  }
  
  public void show() {
    // The flag is set before the navigation is queued, so later refresh calls will not reopen the
    // URL; a failing goTo clears it again.
    shown = true;
    setUpViewListener(url, pinned);
    SwingUtilities.invokeLater(() -> {
      try {
        IdentifierDefinitionLookup.goTo(url, false);
      } catch (Exception ex) {
        Logger.warn(getClass(), ex);
        // Removing the listener here means a later show call, made through refresh, does not leave
        // two listeners registered.
        Ide.getMainWindow().removeActiveViewListener(viewListener);
        shown = false;
      }
    }); 
  }
  
  public void refresh() {
    if (!shown) {
      show();
    } else {
      if (getViewer() != null) {
        // Cancelling the previous task merges refresh calls that arrive within 3000 ms; refreshes
        // at 0 ms and 1000 ms give one update at about 4000 ms.
        if (refreshTask != null) {
          refreshTask.cancel();
        }
        refreshTask = new TimerTask() {
        @Override
        public void run() {
          Node node = getViewer().getContext().getNode();
          if (node instanceof ViewerNode) {
            try {
              Connections.getInstance().getConnection(((ViewerNode)node).getDBObject().getConnectionName());
            } catch (Exception ex) {
              Logger.ignore(getClass(), ex);
            }
          }
          // This runs on the timer thread; the editor's update moves the work onto the event
          // dispatch thread itself.
          getViewer().update(node, new UpdateMessage(ViewerNode.RELATION_NODE_MODIFIED_MESSAGE_ID, node));
        }
      };
        timer.schedule(refreshTask, 3000);
      }
    }
  }
  

  private AsynchronousViewerEditor getViewer() {
    return viewer;
  }

  private void setViewer(AsynchronousViewerEditor viewer) {
    this.viewer = viewer;
  }

  
  private void setUpViewListener(final URL url, final boolean pin) {
    // The listener is stored in the field so that show's failure path can remove this same
    // instance.
    Ide.getMainWindow().addActiveViewListener(viewListener = new ActiveViewListener() {
      public void activeViewChanged(ActiveViewEvent event) {
        checkView(event.getNewView());
      }
      private void checkView(View newView) {
        if (!(newView instanceof AsynchronousViewerEditor)) {
          return;
        }
        AsynchronousViewerEditor viewer = (AsynchronousViewerEditor) newView;
        Node node = viewer.getContext().getNode();
        if (node instanceof ViewerNode) {
          ViewerNode vn = (ViewerNode)node;
          URL newUrl = vn.getBaseNode().getURL();
          // The listener removes itself at the first match, so only one editor is captured.
          if (url.equals(newUrl)) {
            Ide.getMainWindow().removeActiveViewListener(this);
            setViewer(viewer);
            vn.setPinned(pin);
            viewer.checkPin();
          }
        }
      }
    });
  }
}
