package oracle.dbtools.raptor.metrics.viewer;

import java.util.Map;

import javafx.application.Platform;

import oracle.dbtools.raptor.controls.display.IModifyToolbar;
import oracle.ide.controls.Toolbar;

/**
 * MetricsToolbar adds the MetricsPanel of the shared 
 * MetricsToolbarAdapter to a Toolbar.
 */
public class MetricsToolbar implements IModifyToolbar {

    /**
     * One adapter is shared by every MetricsToolbar. setAdapter must be called before any
     * modifyToolbar callback's posted task runs.
     */
    private static MetricsToolbarAdapter toolbarAdapter;

    /**
     * Sets the shared MetricsToolbarAdapter.
     * 
     * @param toolbarAdapter
     */
    static void setAdapter(MetricsToolbarAdapter toolbarAdapter) {
        MetricsToolbar.toolbarAdapter = toolbarAdapter;
    }

    /**
     * This callback prepares a MetricsPanel and then adds the panel
     * to the Toolbar.  The work is posted to the FX thread. 
     */
    @Override
    public void modifyToolbar(Toolbar toolbar) {
        Platform.runLater( () -> {
            toolbarAdapter.openToolbarUI(toolbar);
        });
    }

    /**
     * This callback prepares a MetricsPanel and then adds the panel
     * to the Toolbar.  The work is posted to the FX thread.
     *
     * @param toolbar
     * @param map unused
     */
    @Override
    public void modifyToolbar(Toolbar toolbar, Map<String, Object> map) {
        // The map is ignored, so both overloads behave the same.
        Platform.runLater( () -> {
            toolbarAdapter.openToolbarUI(toolbar);
        });
    }

}
