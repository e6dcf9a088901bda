package oracle.dbtools.raptor.metrics.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Bounds;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.metrics.panel.MetricsPanel;
import oracle.ide.controls.Toolbar;

/**
 * A MetricsToolbarAdapter binds a MetricsPanel to an 
 * ide Toolbar.
 */
public class MetricsToolbarAdapter extends AbstractPanelAdapter {

    /**
     * This is volatile because it is assigned on the constructing thread and later read from the
     * FX thread.
     */
    private volatile JFXPanel fxPanel;
    private MetricsPanel metricsPanel;
    private Scene scene;

    private final ClassLoader classLoader;
    private final String panelFxml;
    private final String toolbarFxml;
    private final String bundle;
    private final String css;
    private final String connectionName;

    /**
     * Construct a MetricsToolbarAdapter
     * @param classLoader The ClassLoader
     * @param panelFxml The panelFxml name.
     * @param toolbarFxml The toolbar fxml name.
     * @param bundle The base name of the bundle.
     * @param css The css file.
     * @param connectionName The connection name.
     */
    public MetricsToolbarAdapter(ClassLoader classLoader, String panelFxml, String toolbarFxml, String bundle, String css, String connectionName) {
        super(new BorderLayout());
        this.classLoader = classLoader;
        this.panelFxml = panelFxml;
        this.toolbarFxml = toolbarFxml;
        this.bundle = bundle;
        this.css = css;
        this.connectionName = connectionName;
        fxPanel = new JFXPanel();
        add(fxPanel);
    }

    /**
     * The zero size keeps this component collapsed until layoutChildren reports the panel's real
     * size.
     */
    public void openToolbarUI(Toolbar toolbar) {
        //set the following zero size as a way to get the size
        //update by JFXPanel
        setPreferredSize(new Dimension(0,0));
        setMaximumSize(new Dimension(0,0));
        Platform.runLater(() -> {
            prepareToolbarUI(toolbar);
        });
    }

    /**
     * This runs on the FX thread, and each call builds a fresh MetricsPanel and Scene.
     */
    private void prepareToolbarUI(Toolbar toolbar) {

        if (metricsPanel != null) {
            metricsPanel.close();
            removeUserStylesheet(scene);
        }

        metricsPanel = MetricsPanel.newBuilder(classLoader,panelFxml,toolbarFxml)
                .bundleBaseName(bundle)
                .css(css)
                .connectionName(connectionName).build();

        StackPane pane = new StackPane() {

            // Layout runs many times, but the glue and this adapter must be added to the toolbar
            // only once. The flag is read and written only on the Swing event thread.
            private boolean populated = false;

            @Override
            protected void layoutChildren() {

                super.layoutChildren();

                // Resize this Swing container to the layout
                // size of the metrics panel.

                Bounds layoutBounds = metricsPanel.getLayoutBounds();
                double width = layoutBounds.getWidth();
                double height = layoutBounds.getHeight();

                // Sizes are skipped until layout gives a positive size, which avoids collapsing
                // the toolbar before CSS is applied.
                if (width > 0 && height > 0) {
                    SwingUtilities.invokeLater( () -> {

                        // The casts truncate, so a layout of 120.7 by 24.9 becomes 120 by 24.
                        Dimension dimension = new Dimension((int) width, (int) height);
                        setPreferredSize(dimension);
                        setMaximumSize(dimension);
                        setMinimumSize(dimension);

                        if (!populated) {
                            // This box adds glue so as to keep
                            // the custom JComponent to the right
                            // side of the toolbar.
                            toolbar.add(Box.createHorizontalGlue());
                            toolbar.add(MetricsToolbarAdapter.this);
                            populated = true;
                        }

                        toolbar.revalidate();
                        toolbar.repaint();

                    });
                }

            }

        };

        // Add the panel to the pane
        
        pane.getChildren().add(metricsPanel);
        scene = new Scene(pane);

        // The panel CSS is found using the classLoader.

        String cssPath = metricsPanel.getPathResolver().process(css);
        // The resolved stylesheet path must be present as a resource of classLoader.
        String cssUrl = classLoader.getResource(cssPath).toExternalForm();
        scene.getStylesheets().add(cssUrl);
        addUserStylesheet(scene);

        fxPanel.setScene(scene);

        metricsPanel.start();

        // Apply the CSS and layout so we can calculate
        // size of pane
        
        pane.applyCss();
        pane.layout();

    }

    public void closeToolbarUI() {
        Platform.runLater(() -> {
            if (metricsPanel != null) {
                metricsPanel.close();
                removeUserStylesheet(scene);
            }
        });
    }

}
