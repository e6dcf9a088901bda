/*
 * Maps ten metrics event names to zoom, pan, mouse pan-zoom toggle and snapshot actions on a
 * MetricsDisplay. handleEvent sends each name to a private method that posts its work to the
 * JavaFX application thread with Platform.runLater, and update answers true for the same ten
 * names. Apart from the snapshot, each posted task looks up the ZoomPanMonitor stored in the
 * properties of the display's scene root and does nothing if none is found.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

import oracle.dbtools.raptor.metrics.panel.ZoomPanMonitor;

/**
 * MetricsPanelController is the default implementation for 
 * a MetricsPanel.  It handles the zoom, pan and snapshot events.
 *
 */
public class MetricsPanelController extends AbstractMetricsPanelController {

    /**
     * Returns true only after posting the action for a known name, and false for any other name so
     * that nothing is queued. The call returns before the action has run.
     */
    @Override
    protected boolean handleEvent(MetricsDisplay display, String eventName) {

        switch (eventName) {

            case "Metrics.MOUSE_PAN_ZOOM":
                toggleMousePanZoom(display);
                return true;

            case "Metrics.ZOOM_IN":
                zoomIn(display);
                return true;

            case "Metrics.ZOOM_OUT":
                zoomOut(display);
                return true;

            case "Metrics.ZOOM_TO_FIT":
                zoomToFit(display);
                return true;

            case "Metrics.ZOOM_ACTUAL":
                zoomActual(display);
                return true;

            case "Metrics.PAN_LEFT":
                panLeft(display);
                return true;

            case "Metrics.PAN_RIGHT":
                panRight(display);
                return true;

            case "Metrics.PAN_UP":
                panUp(display);
                return true;

            case "Metrics.PAN_DOWN":
                panDown(display);
                return true;

            case "Metrics.SAVE_SNAPSHOT":
                saveSnapshot(display);
                return true;

            default:
                return false;

        }

    }

    /**
     * Must list exactly the names that handleEvent handles. A name added to only one of the two
     * switches would be reported in one method and not the other.
     */
    @Override
    protected boolean update(String eventName) {

        switch (eventName) {

            case "Metrics.MOUSE_PAN_ZOOM":
            case "Metrics.ZOOM_IN":
            case "Metrics.ZOOM_OUT":
            case "Metrics.ZOOM_TO_FIT":
            case "Metrics.ZOOM_ACTUAL":
            case "Metrics.PAN_LEFT":
            case "Metrics.PAN_RIGHT":
            case "Metrics.PAN_UP":
            case "Metrics.PAN_DOWN":
            case "Metrics.SAVE_SNAPSHOT":
                return true;

            default:
                return false;
        }

    }

    @Override
    protected String getLocalAcceleratorsFile() {
        return "oracle/dbtools/raptor/metrics/viewer/accelerators.xml";
    }

    /**
     * Each action method defers both the monitor lookup and the call to the FX thread. If no
     * monitor is registered yet when the task runs, the request is dropped after a logged warning,
     * and it is not retried.
     */
    private void panUp(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.panUp();
            }
        });
    }

    private void panDown(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.panDown();
            }
        });
    }

    private void panLeft(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.panLeft();
            }
        });
    }

    private void panRight(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.panRight();
            }
        });
    }

    private void toggleMousePanZoom(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.toggleMousePanZoom();
            }
        });
    }

    private void zoomIn(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.zoomIn();
            }
        });
    }

    private void zoomOut(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.zoomOut();
            }
        });
    }

    private void zoomToFit(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                // Width and height are read when the task runs, not when the event arrives. The
                // fit therefore uses the display's size at that later moment.
                zoomPanMonitor.zoomToSize(display.getDisplayWidth(), display.getDisplayHeight());
            }
        });
    }

    private void zoomActual(MetricsDisplay display) {
        Platform.runLater(() -> {
            ZoomPanMonitor zoomPanMonitor = getZoomPanMonitor(display);
            if (zoomPanMonitor != null) {
                zoomPanMonitor.zoomActual();
            }
        });
    }

    /**
     * Unlike the other actions, this does not depend on a ZoomPanMonitor being registered.
     */
    private void saveSnapshot(MetricsDisplay display) {
        Platform.runLater(() -> {
            display.saveSnapshot();
        });
    }

    /**
     * The monitor is found by using the ZoomPanMonitor class object as the key in the root node's
     * properties map. Any code that registers it must store it under that same key, or this cast
     * lookup returns null.
     */
    private ZoomPanMonitor getZoomPanMonitor(MetricsDisplay display) {
        Map<Object,Object> map = display.getPanel().getScene().getRoot().getProperties();
        ZoomPanMonitor zoomPanMonitor =  (ZoomPanMonitor) map.get(ZoomPanMonitor.class);
        // A null result is logged at WARNING level and returned, so each caller must check for
        // null itself.
        if (zoomPanMonitor == null) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "no ZoomPanMonitor has been specified");
        }
        return zoomPanMonitor;
    }

}
