/*
 * Metrics viewer display that builds its Swing panel lazily from extension values and feeds it
 * parameters. getUI creates the MetricsPanelAdapter on the first call, deriving the bundle and
 * stylesheet from the FXML name when they are not given, and optionally a toolbar adapter. refresh
 * merges extension values and bind values into the parameters that open the panel, and close tears
 * both down. getUI must run before refresh, close and the size and panel getters, which use the
 * panel without a null check.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import oracle.dbtools.raptor.controls.display.DisplayAdapter;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.metrics.panel.MetricsPanel;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.model.Node;
import oracle.ide.view.View;

/**
 * Metrics viewer display implementation.
 */
public class MetricsDisplay extends DisplayAdapter implements IDisplay {

  private volatile MetricsPanelAdapter metricsPanel;  
  private volatile MetricsToolbarAdapter toolbarAdapter;  
  
  public MetricsDisplay() {
    super();
  }

  @Override
  public JComponent getUI() {

    if (metricsPanel == null) {

      Map<String, String> extensionValues = getExtValues();

      // get the FXML
      String fxml = extensionValues.get("FXML");

      // get the optional bundle
      String bundle = extensionValues.get("BUNDLE");
      // With FXML "pkg/Top.fxml" and no BUNDLE, the bundle base name becomes "pkg/Top".
      if (bundle == null || bundle.isEmpty()) {
        bundle = getRoot(fxml);
      }

      // get the optional css
      String css = extensionValues.get("CSS");
      // Likewise CSS defaults to "pkg/Top.css"; getRoot reads the FXML value, so FXML must be
      // present.
      if (css == null || css.isEmpty()) {
        css = getRoot(fxml) + ".css";
      }

      // get the optional visitor
      String visitorClassName = extensionValues.get("PROPERTY_VISITOR");

      // The display model's class loader is passed on so the panel can find its FXML, bundle and
      // stylesheet resources.
      metricsPanel = new MetricsPanelAdapter(getDisplayModel().getCl(), fxml, bundle, css, visitorClassName, getConnName());
      
      // build an extended toolbar
      if (extensionValues.containsKey("TOOLBAR")) {
        // Stores the MetricsToolbar class name in the extension values under ToolbarExtra.
        extensionValues.put("ToolbarExtra", MetricsToolbar.class.getName());
        String toolbarFxml = extensionValues.get("TOOLBAR");
        toolbarAdapter = new MetricsToolbarAdapter(getDisplayModel().getCl(), fxml, toolbarFxml,  bundle, css, getConnName());
        MetricsToolbar.setAdapter(toolbarAdapter);
      }
    }

    return metricsPanel;
  }

  @Override
  public void close() {
    // Closing the panel schedules its FX teardown and detaches it from its parent; the toolbar UI
    // is closed only when one was built.
    metricsPanel.close();
    if (toolbarAdapter != null) {
      toolbarAdapter.closeToolbarUI();
    }
    super.close();
  }

  @Override
  public void refresh(boolean doForce) {
    // collect the non-null extension values and binds as panel parameters
    Map<String, Object> parameters = new HashMap<String, Object>();
    // Extension values go in first, so a bind with the same key replaces them; null values are
    // skipped in both maps.
    for (String key : getExtValues().keySet()) {
      Object value = getExtValues().get(key);
      if (value != null) {
        parameters.put(key, value);
      }
    }
    for (String key : getBindMap().keySet()) {
      Object value = getBindMap().get(key);
      if (value != null) {
        parameters.put(key, value);
      }
    }
    // The adapter builds its FX UI only on the first open; on later calls the parameters are not
    // applied.
    metricsPanel.open(parameters);
  }

  @Override
  public void setView(View value) {
    super.setView(value);
    // Pins the selected viewer node once the display is attached to a view; a null view skips
    // this.
    if (value != null) {
      Node selectedNode = value.getContext().getNode();
      if (selectedNode instanceof ViewerNode) {
        ((ViewerNode)selectedNode).setPinned(true);
      }
    }
  }

  @Override
  public void clear() {
  }

  @Override
  public void addActions(List<ObjectAction> actions) {
  }

  @Override
  public boolean isUseEditorScrollPane() {
    return false;
  }

  @Override
  public boolean isUseScrollableUI() {
    return false;
  }
  
  public MetricsPanel getPanel() {
    return metricsPanel.getPanel();
  }
  
  /**
   * Width and height are the Swing panel's current size.
   */
  public double getDisplayWidth() {
    return metricsPanel.getWidth();
  }
  
  public double getDisplayHeight() {
    return metricsPanel.getHeight();
  }  

  /**
   * Save a snapshot of this panel.
   */
  public void saveSnapshot() {
    // Unlike the other accessors this checks for a panel, so saving before getUI does nothing.
    if (metricsPanel != null) {
      metricsPanel.saveSnapshot();
    }
  }

  /**
   * Get the characters before the last '.' .
   * 
   * @param path the string to find the root of
   * @return path root
   */
  private String getRoot(String path) {
    // For "a/b.c.fxml" this yields "a/b.c"; a path with no dot is returned unchanged.
    int index = path.lastIndexOf('.');
    return index < 0 ? path : path.substring(0, index);
  }
}
