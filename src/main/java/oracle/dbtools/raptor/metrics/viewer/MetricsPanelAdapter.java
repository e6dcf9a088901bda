package oracle.dbtools.raptor.metrics.viewer;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.embed.swing.SwingFXUtils;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.stage.FileChooser;
import javafx.stage.Modality;

import javax.imageio.ImageIO;

import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.metrics.panel.ContextObjectVisitor;
import oracle.dbtools.raptor.metrics.panel.MetricsPanel;

/**
 * Swing JPanel extension for hosting metrics JavaFX controls.
 */
public class MetricsPanelAdapter extends AbstractPanelAdapter {

  /**
   * Created by open on the calling thread and read on the FX thread by createFXUI.
   */
  private volatile JFXPanel fxPanel;  
  private MetricsPanel metricsPanel;
  private Scene scene;
  /**
   * Set before the FX work is queued, so a failed build is not retried and later opens do nothing.
   */
  private boolean built = false;
  private final ClassLoader classLoader;
  private final String fxml;
  private final String bundle;
  private final String css;
  private final String contextObjectVisitorClassName;
  private final String connectionName;

  /**
   * Create a new metrics panel.
   * 
   * @param classLoader API source (classloader) used to find the resource bundle if needed
   * @param fxml name of the FXML file
   * @param bundle base name of the resource bundle to use to resolve locale specific files
   * @param css stylesheet
   * @param contextObjectVisitorClassName context object property visitor
   * @param connectionName connection name to use for the metrics panel
   */
  public MetricsPanelAdapter(ClassLoader classLoader, String fxml, String bundle, String css, String contextObjectVisitorClassName, String connectionName) {
    super(new BorderLayout());

    this.classLoader = classLoader;
    this.fxml = fxml;
    this.bundle = bundle;
    this.css = css;
    this.contextObjectVisitorClassName = contextObjectVisitorClassName;
    this.connectionName = connectionName;
  }

  /**
   * Get the {@code MetricsPanel} hosted by this MetricsPanelAdapter.
   *
   * @return the {@code MetricsPanel}
   */
  public MetricsPanel getPanel() {
    return metricsPanel;
  }
  
  /**
   * Save a snapshot of this MetricsPanelAdapter.
   */
  public void saveSnapshot() {
    // The image takes the scene's current size, truncated to whole pixels. This method uses
    // snapshot, FileChooser and Alert, so it must run on the FX thread.
    WritableImage image = new WritableImage((int)scene.getWidth(), (int)scene.getHeight());
    scene.snapshot(image);
    
    // Only formats with an installed ImageIO writer are offered. Names match in lower or upper
    // case.
    String[] writerNames = ImageIO.getWriterFormatNames();
    Set<String> writerNamesSet = new HashSet<>();
    writerNamesSet.addAll(Arrays.asList(writerNames));
    
    StringBuilder filesFilter = new StringBuilder();
    FileChooser chooser = new FileChooser();
    appendFormatName(chooser, filesFilter, writerNamesSet, "png");
    appendFormatName(chooser, filesFilter, writerNamesSet, "jpg");
    appendFormatName(chooser, filesFilter, writerNamesSet, "gif");
    chooser.setTitle(MetricsResources.getString("METRICS_SAVE_IMAGE_TITLE"));
    if (filesFilter.length() > 0) {
      chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(MetricsResources.getString("METRICS_IMAGE_FILES_FILTER_NAME"), filesFilter.toString().split(", ")));
    }
    chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(MetricsResources.getString("METRICS_ALL_FILES_FILTER_NAME"), "*.*"));
    
    // Null when the user cancels. Nothing is written then.
    File file = chooser.showSaveDialog(scene.getWindow());
    if (file != null) {
      String fileName = file.getName();
      int dot = fileName.lastIndexOf(".");
      String extension;
      // A name with no dot, or ending in a dot ("chart", "chart."), is written in PNG format under
      // that name, with no extension added.
      if (dot < 0 || dot >= (fileName.length() - 1)) {
        extension = "png";
      } else {
        extension = fileName.substring(dot + 1);
      }
      boolean ok = false;
      try {
        // ImageIO.write returns false when no writer handles the extension, for example
        // "report.txt". That case and an IOException both show the error dialog.
        BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
        if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)) {
          bufferedImage = toRGB(bufferedImage);
        }
        ok = ImageIO.write(bufferedImage, extension, file);
      } catch (IOException e) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
      }
      
      if (ok) {
        showMessageDialog(Alert.AlertType.INFORMATION, MetricsResources.getString("METRICS_SAVE_IMAGE_SUCCESS_TITLE"), 
            MetricsResources.getString("METRICS_SAVE_IMAGE_SUCCESS_HEADER"), 
            MetricsResources.format("METRICS_SAVE_IMAGE_SUCCESS_CONTENT", file.getAbsolutePath()));
      } else {
        showMessageDialog(Alert.AlertType.ERROR, MetricsResources.getString("METRICS_SAVE_IMAGE_ERROR_TITLE"), 
            MetricsResources.getString("METRICS_SAVE_IMAGE_ERROR_HEADER"), 
            MetricsResources.getString("METRICS_SAVE_IMAGE_ERROR_CONTENT"));
      }
    }
  }
  
  /**
   * Open this panel with the specified parameters.
   * 
   * @param parameters used to load the FXML
   */
  public void open(Map<String, Object> parameters) {

    // Blocks the caller until the FX UI is built, so the panel and scene exist when open returns.
    // It must not be called on the FX thread, because the latch would then wait for a runLater
    // task that cannot run.
    if (!built) {
      
      built = true;
      
      fxPanel = new JFXPanel();
      add(fxPanel, BorderLayout.CENTER);
      
      CountDownLatch latch = new CountDownLatch(1);

      Platform.runLater(() -> {
        try {
          createFXUI(parameters);
        } catch (RuntimeException e) {
          Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "error creating FX viewer UI", e);
        } finally {
          // Counting down in finally releases the waiting thread even when the build throws.
          latch.countDown();
        }
      });
      
      try {
        latch.await();
      } catch (InterruptedException e) {
        // After an interrupt, open returns while the FX build may still be running.
        Logger.getLogger(MetricsPanelAdapter.class.getName()).log(Level.SEVERE, "swing thread interrupted waiting for fx initialization");
        Thread.currentThread().interrupt();
      }    
    } 
  }
  
  public void close() {
    // closeFXUI runs later on the FX thread, while removal from the parent happens at once on the
    // calling thread.
    Platform.runLater(() -> { closeFXUI(); });
    
    if (getParent() != null) {
      getParent().remove(this);
    }
  }

  /**
   * Create the JavaFX UI (metrics panel) on the FX thread.
   */
  private void createFXUI(Map<String, Object> parameters) {
    metricsPanel = MetricsPanel.newBuilder(classLoader, fxml)
        .bundleBaseName(bundle)
        .css(css)
        .parameters(parameters)
        .connectionName(connectionName)
        .contextObjectVisitors(createContextObjectVisitors())
        .build();
    
    // listen for background changes, transfer the panel background to the scene
    metricsPanel.backgroundProperty().addListener(new ChangeListener<Background>() {

      @Override
      public void changed(ObservableValue<? extends Background> observable, Background oldValue, Background newValue) {
        // Copies the first fill of a non-empty background to the scene, then removes the listener.
        // Only the first such background is transferred.
        if (scene != null && newValue != null) {
          Iterator<BackgroundFill> iter = newValue.getFills().iterator();
          if (iter.hasNext()) {
            BackgroundFill fill = iter.next();
            scene.setFill(fill.getFill());
            metricsPanel.backgroundProperty().removeListener(this);
          }
        }
      }
      
    });
    
    // The panel's path resolver maps the css name, which is then loaded through the same class
    // loader. The user stylesheet is added after it, so its rules take precedence.
    scene = new Scene(metricsPanel);
    String cssName = metricsPanel.getPathResolver().process(css);
    String cssExtForm = classLoader.getResource(cssName).toExternalForm();
    scene.getStylesheets().add(cssExtForm);
    addUserStylesheet(scene);
    
    fxPanel.setScene(scene);
    
    metricsPanel.start();
  }
  
  private void closeFXUI() {
    if (metricsPanel != null) {
      metricsPanel.close();
    }
    if (scene != null) {
      removeUserStylesheet(scene);
    }
  }

  private static BufferedImage toRGB(BufferedImage source) {
    BufferedImage rgb = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = rgb.createGraphics();
    g.drawImage(source, 0, 0, null);
    g.dispose();
    return rgb;
  }
  
  /**
   * Create the array of context object visitors for this panel.
   * 
   * @return array of context object visitors
   */
  private ContextObjectVisitor[] createContextObjectVisitors() {
    // Stays empty when no visitor class is configured or loading fails. Errors are logged, not
    // thrown. The class is initialized through the given class loader and needs an accessible
    // no-argument constructor.
    ContextObjectVisitor[] visitors = {};
    if (contextObjectVisitorClassName != null && !contextObjectVisitorClassName.isEmpty()) {
      try {
        Class<?> visitorClass;
        visitorClass = Class.forName(contextObjectVisitorClassName, true, classLoader);
        visitors = new ContextObjectVisitor[] { (ContextObjectVisitor)visitorClass.newInstance() };
      } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, "error instantiating visitor '" + contextObjectVisitorClassName + "'", e);
      }
    }
    return visitors;
  }

  /**
   * Append a format name to the {@code FileChooser} initial filename and the files filter.
   * 
   * @param chooser the file chooser whose initial filename is set if not yet set
   * @param filesFilter the files filter being built
   * @param formatNamesSet names of the available image writer formats
   * @param formatName the format name to append if available
   */
  private void appendFormatName(FileChooser chooser, StringBuilder filesFilter, Set<String> formatNamesSet,
      String formatName) {
    // Builds filter text such as "*.png, *.jpg, *.gif". The first available format becomes the
    // initial file name, in the case the writer lists it.
    if (formatNamesSet.contains(formatName) || formatNamesSet.contains(formatName.toUpperCase())) {
      if (filesFilter.length() > 0) {
        filesFilter.append(", ");
      }
      filesFilter.append("*.").append(formatName);
      if (chooser.getInitialFileName() == null) {
        if (formatNamesSet.contains(formatName)) {
          chooser.setInitialFileName("*." + formatName);
        } else if (formatNamesSet.contains(formatName.toUpperCase())) {
          chooser.setInitialFileName("*." + formatName.toUpperCase());
        }
      }
    }
  }

  private void showMessageDialog(Alert.AlertType type, String title, String header, String content) {
    Alert alert = new Alert(type);
    // Owned by the scene's window and modal to the whole application. showAndWait blocks until the
    // alert is dismissed, so this must run on the FX thread.
    alert.initOwner(scene.getWindow());
    alert.initModality(Modality.APPLICATION_MODAL);
    alert.setTitle(title);
    alert.setHeaderText(header);
    alert.setContentText(content);
    alert.showAndWait();
  }
}
