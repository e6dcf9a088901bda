package oracle.dbtools.raptor.metrics.viewer;

import java.awt.LayoutManager;
import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Scene;

import javax.swing.JPanel;

/**
 * Abstract class extending Swing JPanel to host metrics JavaFX components.
 */
public abstract class AbstractPanelAdapter extends JPanel {

  public AbstractPanelAdapter() {
    this(null);
  }
  
  /**
   * Every adapter constructor applies this, so creating any metrics panel keeps later JFXPanels
   * usable after FX windows close.
   */
  public AbstractPanelAdapter(LayoutManager layout) {
    super(layout);
    // keep the FX platform running when its last window is closed
    Platform.setImplicitExit(false);
  }
  
  /**
   * Add a user stylesheet (css) to the {@code Scene} if present.
   * 
   * @param scene the {@code Scene} to add the stylesheet to
   */
  protected void addUserStylesheet(Scene scene) {
    String userStylesheet = getUserStylesheet();
    if (userStylesheet != null) {
      scene.getStylesheets().add(userStylesheet);
    }
  }

  /**
   * Remove a user stylesheet (css) from the {@code Scene} if present.
   * 
   * @param scene the {@code Scene} to remove the stylesheet from
   */
  protected void removeUserStylesheet(Scene scene) {
    // Removal matches on the URL string, so it must be computed exactly as in addUserStylesheet.
    String userStylesheet = getUserStylesheet();
    if (userStylesheet != null) {
      scene.getStylesheets().remove(userStylesheet);
    }
  }
  
  /**
   * Get the user stylesheet (css) if present.
   * 
   * @return the stylesheet or {@code null}
   */
  private String getUserStylesheet() {
    String userStylesheet = null;
    // The stylesheet sits next to the IDE configuration file: "dir/app.conf" becomes
    // "dir/app.css". Every ".conf" occurrence is replaced, not only the suffix. Null is returned
    // when the file cannot be read, or when no ide.conf is set.
    String cssFileName = System.getProperty("ide.conf", "").replace(".conf", ".css");
    File cssFile = new File(cssFileName);
    if (cssFile.canRead()) {
      try {
        userStylesheet = cssFile.toURI().toURL().toExternalForm();
      } catch (MalformedURLException e) {
        Logger.getLogger(getClass().getName()).log(Level.WARNING, cssFile.toString(), e);
      }
    }
    return userStylesheet;
  }
}
