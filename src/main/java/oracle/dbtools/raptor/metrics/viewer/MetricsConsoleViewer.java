package oracle.dbtools.raptor.metrics.viewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.BoxLayout;

import oracle.dbtools.raptor.metrics.console.ConsoleModel;
import oracle.dbtools.raptor.metrics.console.ConsolePane;
import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.engine.DXService;

/**
 * Dockable metrics console viewer singleton.
 */
public class MetricsConsoleViewer extends AbstractPanelAdapter {
  
  private static MetricsConsoleViewer viewer = null;

  public static synchronized MetricsConsoleViewer getInstance() {
    if (viewer == null) {
      viewer = new MetricsConsoleViewer();
    }
    return viewer;
  }
  
  private volatile JFXPanel fxPanel;
  private ConsolePane consolePane;
  private ConsoleModel consoleModel;
  private Scene scene;
  private DXListenerList listeners;
  private boolean uiInitialized;

  private MetricsConsoleViewer() {
    super();
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    fxPanel = new JFXPanel();
    add(fxPanel);
  }
  
  /**
   * Initialize the UI if needed and register the listeners, intended to be called if the viewer is shown.
   */
  public void start() {
    Platform.runLater(() -> {
      try {
        initUI();
        DXService.registerListeners(listeners);
      } catch (RuntimeException e) {
        Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "error creating FX viewer UI", e);
      }
    });

  }

  /**
   * Unregister the listeners, intended to be called if the viewer is hidden.
   */
  public void stop() {
    Platform.runLater(() -> {
      try {
        DXService.unregisterListeners(listeners);
      } catch (RuntimeException e) {
        Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "error creating FX viewer UI", e);
      }
    });
  }

  /**
   * Initialize the UI on the FX thread if needed.
   */
  // must run on FX application thread
  private void initUI() {
    // The model, pane, listener list and scene are built once. Later starts reuse the same
    // listener list, so register and unregister act on the same object.
    if (!uiInitialized) {
      consoleModel = new ConsoleModel();
      consolePane = new ConsolePane(consoleModel);
      
      // This list receives the console model's activity events. It is what start and stop hand to
      // DXService.
      listeners = new DXListenerList();
      consoleModel.addActivityListener(listeners);

      scene = new Scene(consolePane);
      fxPanel.setScene(scene);

      uiInitialized = true;
    }
  }
}
