package oracle.dbtools.raptor.metrics.panel;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Transform;
import javafx.stage.Screen;

/**
 * Wraps a region in a scroll pane and scales it. Zoom is kept as the base-10 log of the scale, so
 * equal zoom steps multiply the scale by the same factor.
 */
public class MetricsPanelManager {
  
  // Metrics panel, its scale and optionally the initial scale
  private final ScrollPane scrollPane;
  private final MetricsPanelGroup group;
  private final Region metricsPanel;
  private final double resetScale;

  // Scroll pane's viewport in case we need to change the mouse cursor
  private Node scrollPaneViewport;

  // Flag indicating whether mouse pan/zoom mode is in effect (as opposed to the default mouse-does-nothing mode)
  private boolean panZoomMode;

  // Mouse-drag zoom state
  private boolean zooming;
  private double currentZoom;
  private double dragZoomInitial;
  private int dragInitial;
  private int deltaDrag;
  private int deltaDragThreshold;

  // Current zoom scale
  private double scale;

  /**
   * resetScale must be above zero because its log is taken; e.g. 1.0 gives a zoom of 0.
   */
  public MetricsPanelManager(Region metricsPanel, double resetScale) {
    this.metricsPanel = metricsPanel;
    this.scale = resetScale;
    this.currentZoom = Math.log10(resetScale);
    this.resetScale = resetScale;
    group = new MetricsPanelGroup(metricsPanel);
    // The panel sits in a Parent wrapper, whose bounds include the panel's scale transform, so the
    // scrolled extent follows the scaled size.
    scrollPane = new ScrollPane(group);
    applyTransforms();
    setupZoomHandlers();
  }

  /*
   * API
   */

  /**
   * Returns the {@link ScrollPane} associated with this object.
   */
  public ScrollPane getScrollPane() {
    return scrollPane;
  }

  /**
   * Moves the metrics panel (by modifying the scroll-pane's <code>Hvalue</code>) to the left by a small and fixed amount (dependent upon the current
   * size of the container) unless the panel is already scrolled fully to the left (in which case calling this method will do nothing). Note that if
   * at least half but less than all of the panel is visible prior to calling this method, then it's almost certain that the panel will be scrolled
   * fully to the left after calling this method.
   */
  public void panLeft() {
    // PENDING defer smart update until later
    double Hvalue = scrollPane.getHvalue();
    double newHvalue;
    // Steps by 0.1 and snaps to 1.0 from 0.9 up, assuming the default 0 to 1 range; e.g. 0.85
    // gives 0.95 and 0.92 gives 1.0.
    if (Hvalue < 0.9) {
      newHvalue = Hvalue + 0.1;
    } else {
      newHvalue = 1.0;
    }
    scrollPane.setHvalue(newHvalue);
  }

  /**
   * Moves the metrics panel (by modifying the scroll-pane's <code>Hvalue</code>) to the right by a small and fixed amount (dependent upon the current
   * size of the container) unless the panel is already scrolled fully to the right (in which case calling this method will do nothing). Note that if
   * at least half but less than all of the panel is visible prior to calling this method, then it's almost certain that the panel will be scrolled
   * fully to the right after calling this method.
   */
  public void panRight() {
    // PENDING defer smart update until later
    double Hvalue = scrollPane.getHvalue();
    double newHvalue;
    // Steps down by 0.1 and snaps to 0.0 at or below 0.1; e.g. 0.15 gives 0.05.
    if (Hvalue > 0.1) {
      newHvalue = Hvalue - 0.1;
    } else {
      newHvalue = 0.0;
    }
    scrollPane.setHvalue(newHvalue);
  }

  /**
   * Moves the metrics panel (by modifying the scroll-pane's <code>Vvalue</code>) up by a small and fixed amount (dependent upon the current size of
   * the container) unless the panel is already scrolled fully to the top (in which case calling this method will do nothing). Note that if at least
   * half but less than all of the panel is visible prior to calling this method, then it's almost certain that the panel will be scrolled fully to
   * the top after calling this method.
   */
  public void panUp() {
    // PENDING defer smart update until later
    double Vvalue = scrollPane.getVvalue();
    double newVvalue;
    // Same stepping as the horizontal case, on Vvalue.
    if (Vvalue < 0.9) {
      newVvalue = Vvalue + 0.1;
    } else {
      newVvalue = 1.0;
    }
    scrollPane.setVvalue(newVvalue);
  }

  /**
   * Moves the metrics panel (by modifying the scroll-pane's <code>Vvalue</code>) down by a small and fixed amount (dependent upon the current size
   * of the container) unless the panel is already scrolled fully to the bottom (in which case calling this method will do nothing). Note that if at
   * least half but less than all of the panel is visible prior to calling this method, then it's almost certain that the panel will be scrolled
   * fully to the bottom after calling this method.
   */
  public void panDown() {
    // PENDING defer smart update until later
    double Vvalue = scrollPane.getVvalue();
    double newVvalue;
    // Same stepping as the horizontal case, on Vvalue.
    if (Vvalue > 0.1) {
      newVvalue = Vvalue - 0.1;
    } else {
      newVvalue = 0.0;
    }
    scrollPane.setVvalue(newVvalue);
  }

  /**
   * Performs a smart increment zoom in.
   */
  public void zoomIn() {
    // PENDING defer smart incremental update until later,
    // essentially increase the value by the zoom increment
    currentZoom += getZoomIncrement();
    // One increment of 0.05 multiplies the scale by 10^0.05, about 1.122; zoomOut divides by the
    // same factor.
    scale = Math.pow(10, currentZoom);
    applyTransforms();
  }

  /**
   * Performs a smart increment zoom out.
   */
  public void zoomOut() {
    // PENDING defer smart incremental update until later,
    // essentially decrease the value by the zoom increment
    currentZoom -= getZoomIncrement();
    scale = Math.pow(10, currentZoom);
    applyTransforms();
  }

  /**
   * Performs an actual-size reset zoom.
   */
  public void zoomActual() {
    // Both the log and the scale are reset so later increments start from resetScale.
    currentZoom = Math.log10(resetScale);
    scale = resetScale;
    applyTransforms();
  }

  /**
   * Performs a resize-to-fit zoom.
   */
  public void zoomToSize(double width, double height) {
    // Just fit to where we are now and forget about whether it's exactly the same as when we originally started
    // (after all, we're only fitting to the current container size)
    currentZoom = getZoomToSize(scrollPane.getWidth(), scrollPane.getHeight());
    scale = Math.pow(10, currentZoom);
    applyTransforms();
  }

  /**
   * Toggles the mouse between default mouse-does-nothing mode and mouse pan/zoom modes. If mouse pan/zoom mode is in effect, then the scroll pane responds
   * to the following mouse drag activities:
   * 
   * <ol>
   * <li>Normal drag will pan the metrics panel.
   * <li>Control-drag left will perform a zoom-out and control-drag right will perform a zoom-in.
   * </ol>
   * 
   * <p>
   * Important: the pan/zoom mode can be turned on and off.
   */
  public void toggleMousePanZoom() {
    // Toggle pan and zoom state (for the wrapped metrics panel)
    panZoomMode = !panZoomMode;
    scrollPane.setPannable(panZoomMode);
    // While panning, the content ignores the mouse so drags reach the scroll pane rather than the
    // panel's controls.
    scrollPane.getContent().setMouseTransparent(panZoomMode);

    // Change mouse cursor as needed
    if (scrollPaneViewport == null) {
      // Looked up on the first toggle and then cached.
      scrollPaneViewport = scrollPane.lookup(".viewport");
    }
    if (panZoomMode) {
      scrollPaneViewport.setCursor(Cursor.MOVE);
    } else {
      scrollPaneViewport.setCursor(Cursor.DEFAULT);
    }
  }

  /*
   * Zoom handlers
   */
  private void setupZoomHandlers() {
    // PENDING handle this mouse pressed instead of drag detected
    scrollPane.addEventFilter(MouseEvent.DRAG_DETECTED, event -> {
      // Begin zooming if necessary
      if (panZoomMode && event.isControlDown()) {
        zooming = true;
        beginZoom((int) event.getScreenX());
        event.consume();
      }
    });

    // Only drags that began with control held will zoom; releasing control mid-drag keeps zooming
    // until the mouse is released.
    scrollPane.addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> {
      // Zoom if necessary
      if (panZoomMode && zooming) {
        zoom((int) event.getScreenX());
        event.consume();
      }
    });

    scrollPane.addEventFilter(MouseEvent.MOUSE_RELEASED, event -> {
      // Finish zooming if necessary
      if (panZoomMode && zooming) {
        zooming = false;
        event.consume();
      }
    });
  }

  /*
   * Helpers
   */

  private void applyTransforms() {
    // PENDING handle pivot offsets
    Scale newTransform = Transform.scale(scale, scale, 0.0, 0.0);
    // setAll replaces rather than appends, so the panel always carries exactly one scale
    // transform, pivoted at its origin.
    metricsPanel.getTransforms().setAll(newTransform);
  }

  private void beginZoom(int screenX) {
    if (deltaDragThreshold == 0) {
      // Computed once: a drag across half the primary screen's visual width changes zoom by 1,
      // e.g. 960 pixels right on a 1920-wide screen multiplies the scale by ten.
      deltaDragThreshold = (int) Screen.getPrimary().getVisualBounds().getWidth() / 2;
    }
    this.dragInitial = screenX;
    this.dragZoomInitial = currentZoom;
  }

  private void zoom(int screenX) {
    int newDeltaDrag = screenX - dragInitial;
    // Zoom is derived from the drag-start zoom plus the total offset, not accumulated per event,
    // so small moves do not add up.
    if (newDeltaDrag != this.deltaDrag) {
      // PENDING handle pivot offsets
      this.deltaDrag = newDeltaDrag;
      currentZoom = dragZoomInitial + (double) deltaDrag / deltaDragThreshold;
      scale = Math.pow(10, currentZoom);
      applyTransforms();
    }
  }

  private double getZoomToSize(double scrollPaneWidth, double scrollPaneHeight) {
    // PENDING Much of this is totally approximate -- we need to add padding (preferably) at the Region/Group level, not the scroll-pane level, in which case
    // we could use default scroll-pane padding because the viewport would be exactly the container dimensions. Then this method would perform correctly,
    // and the 'pannable' mode would work (if at all) as expected.

    // Determine what percentage of the wrapped scroll pane width we should effectively fit to size to
    double percentageWidth = 1.0; // PENDING see above, the user should be able to adjust this
    double percentageHeight = 1.0;

    // Determine requested dimensions
    double requestedWidth = scrollPaneWidth * percentageWidth;
    double requestedHeight = scrollPaneHeight * percentageHeight;

    // Pad the metrics panel dimensions such that there is a small amount of space around the edge
    double padding = 4.0; // PENDING fix this
    
    // PENDING Take max of pref width and max width
    double metricsPanelWidth = metricsPanel.prefWidth(-1.0) + padding;
    double metricsPanelHeight = metricsPanel.prefHeight(-1.0) + padding;

    // PENDING Account for non-uniform scale
    double scaleToFit;
    double widthFactor = requestedWidth / metricsPanelWidth;
    double heightFactor = requestedHeight / metricsPanelHeight;
    // PENDING We want partial resources to spill over the edges of the container into view as appropriate, however, we also want them to be just a little over iffy so that the user knows to scroll around
    scaleToFit = ((requestedHeight / requestedWidth) > (metricsPanelHeight / metricsPanelWidth)) ? widthFactor : heightFactor;
    // The zoom level is the base-10 logarithm of the scale
    return Math.log10(scaleToFit);
  }

  private double getZoomIncrement() {
    // PENDING make preference, consider moving to metrics panel by dividing by its actual size
    return 0.05;
  }

  /**
   * Parent keeps getChildren protected, so this subclass adds its children through the
   * constructor.
   */
  private static class MetricsPanelGroup extends Parent {
    MetricsPanelGroup(Node... children) {
      getChildren().addAll(children);
    }
  }
  
}
