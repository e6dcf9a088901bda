/*
 * Runs in the monitor order init, then start, then stop. onInit wraps the bound region in a
 * manager at scale 1.0 and swaps the manager's scroll pane into the region's parent: at the
 * region's index in a Pane, or as the content of a ScrollPane that held the region. Any other
 * parent only gets a warning logged. onStart registers this monitor on the root, and onStop
 * removes that entry. Every zoom and pan method forwards to the manager and does nothing while no
 * manager was created.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;

/**
 * Makes its region zoomable and pannable: on init the region is wrapped by a
 * {@link MetricsPanelManager} whose scroll pane takes the region's place in its parent. While the
 * panel runs, the monitor is kept in the scene root's properties under {@code ZoomPanMonitor.class},
 * where the viewer's zoom and pan commands find it.
 */
public class ZoomPanMonitor extends Monitor {

    private MetricsPanelManager manager;

    private Parent registeredRoot;

    public ZoomPanMonitor() {
    }

    @Override
    protected Class<?>[] getBindToClasses() {
        return new Class<?>[] { Region.class };
    }

    @Override
    protected void onInit(Context context) {
        Region region = context.getContainer(Region.class);
        // A second init finds the manager already set and returns, so the region is never wrapped
        // twice.
        if (region == null || manager != null) {
            return;
        }
        Parent parent = region.getParent();
        manager = new MetricsPanelManager(region, 1.0);
        ScrollPane scrollPane = manager.getScrollPane();
        // The region now lives inside the manager's scroll pane, which takes its place.
        if (parent instanceof Pane) {
            List<Node> children = ((Pane) parent).getChildren();
            // The scroll pane keeps the region's position among its siblings; when the region is
            // not in the list (index -1), the scroll pane is appended at the end.
            int index = children.indexOf(region);
            if (index >= 0) {
                children.set(index, scrollPane);
            } else {
                children.add(scrollPane);
            }
        } else if (parent instanceof ScrollPane && ((ScrollPane) parent).getContent() == region) {
            ((ScrollPane) parent).setContent(scrollPane);
        } else {
            Logger.getLogger(getClass().getName()).log(Level.WARNING,
                "cannot place the zoom/pan scroll pane in a parent of type " + (parent != null ? parent.getClass().getName() : null));
        }
    }

    @Override
    protected void onStart(Context context) {
        // Without a manager (no Region container at init), the container itself is used to find
        // the root.
        Node node = manager != null ? manager.getScrollPane() : context.getContainer();
        Scene scene = node.getScene();
        // A node not yet in a scene has no scene root, so its topmost ancestor is taken instead.
        Parent root = scene != null ? scene.getRoot() : topParent(node);
        if (root != null) {
            root.getProperties().put(ZoomPanMonitor.class, this);
            registeredRoot = root;
        }
    }

    @Override
    protected void onStop(Context context) {
        if (registeredRoot != null) {
            // The two-argument remove clears the entry only while it still maps to this monitor,
            // so a different monitor registered later on the same root keeps its entry.
            registeredRoot.getProperties().remove(ZoomPanMonitor.class, this);
            registeredRoot = null;
        }
    }

    /**
     * Walks up to the last ancestor: for a node under A under B it returns B. A non-Parent node
     * with no parent gives null, and onStart then registers nothing.
     */
    private static Parent topParent(Node node) {
        Parent top = node instanceof Parent ? (Parent) node : null;
        for (Parent p = node.getParent(); p != null; p = p.getParent()) {
            top = p;
        }
        return top;
    }

    public void panUp() {
        if (manager != null) {
            manager.panUp();
        }
    }

    public void panDown() {
        if (manager != null) {
            manager.panDown();
        }
    }

    public void panLeft() {
        if (manager != null) {
            manager.panLeft();
        }
    }

    public void panRight() {
        if (manager != null) {
            manager.panRight();
        }
    }

    public void toggleMousePanZoom() {
        if (manager != null) {
            manager.toggleMousePanZoom();
        }
    }

    public void zoomIn() {
        if (manager != null) {
            manager.zoomIn();
        }
    }

    public void zoomOut() {
        if (manager != null) {
            manager.zoomOut();
        }
    }

    public void zoomActual() {
        if (manager != null) {
            manager.zoomActual();
        }
    }

    public void zoomToSize(double width, double height) {
        if (manager != null) {
            manager.zoomToSize(width, height);
        }
    }

}
