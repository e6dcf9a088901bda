/*
 * Shows one chart property page at a time inside a GridBag layout. It shows the general page when
 * no name is selected, and otherwise the page registered under one of the string keys below. The
 * general page and the map of named pages are both built lazily on first use. A listener on the
 * property manager refreshes every page's visibility when the chart type changes.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class PropertyEditorPanel extends JPanel {
    private ChartEditorPanel chartEditorPanel;
    private GeneralPropertyPanel generalPanel;
    private DataPanel dataPanel;
    private Map<String, AbstractPropertyPanel> subPanelsMap;
    
    private static final String DATA_PANEL = "DATA_PANEL"; //$NON-NLS-1$
    private static final String TITLES_PANEL = "TITLES_PANEL"; //$NON-NLS-1$
    private static final String PLOT_AREA_PANEL = "PLOT_AREA_PANEL"; //$NON-NLS-1$
    private static final String XAXIS_PANEL = "XAXIS_PANEL"; //$NON-NLS-1$
    private static final String Y1AXIS_PANEL = "Y1AXIS_PANEL"; //$NON-NLS-1$
    private static final String Y2AXIS_PANEL = "Y2AXIS_PANEL"; //$NON-NLS-1$

    /**
     * Filled once when the class loads, so the labels resolve at that moment rather than per
     * panel.
     */
    private static Map<String, String> subPanelLabels = new HashMap<String, String>();
    static {
        subPanelLabels.put(DATA_PANEL, ChartArb.getString("DATA_LABEL")); //$NON-NLS-1$
        subPanelLabels.put(TITLES_PANEL, ChartArb.getString("TITLES_LABEL")); //$NON-NLS-1$
        subPanelLabels.put(PLOT_AREA_PANEL, ChartArb.getString("PLOT_AREA_LABEL")); //$NON-NLS-1$
        subPanelLabels.put(XAXIS_PANEL, ChartArb.getString("XAXIS_LABEL")); //$NON-NLS-1$
        subPanelLabels.put(Y1AXIS_PANEL, ChartArb.getString("Y1AXIS_LABEL")); //$NON-NLS-1$
        subPanelLabels.put(Y2AXIS_PANEL, ChartArb.getString("Y2AXIS_LABEL")); //$NON-NLS-1$
    }
    
    PropertyEditorPanel(ChartEditorPanel chartEditorPanel) {
        super(new GridBagLayout());
        this.chartEditorPanel = chartEditorPanel;
        // Any event that changed TYPE triggers refreshVisibility. That call builds all pages if
        // they do not exist yet.
        chartEditorPanel.propertyManager().addPropertyListener(new PropertyListener() {
            public void onChange(PropertyEvent event) {
                if (event.changed(PropertyType.TYPE)) {
                    refreshVisibility();
                }
            }});
    }
    
    List<String> getSubPanels() {
        List<String> subPanels = new ArrayList<String>();
        subPanels.add(DATA_PANEL);
        subPanels.add(TITLES_PANEL);
        subPanels.add(PLOT_AREA_PANEL);
        subPanels.add(XAXIS_PANEL);
        subPanels.add(Y1AXIS_PANEL);
        // The Y2 entry is listed only for chart types in ChartType.dualYs(). The page map still
        // always builds a Y2 panel.
        if (chartEditorPanel.propertyManager().chartType().isInSet(ChartType.dualYs())) {
            subPanels.add(Y2AXIS_PANEL);
        }
        return subPanels;
    }
    
    String getSubPanelLabel(String subPanelName) {
        // Returns null for a name that is not one of the six keys.
        return subPanelLabels.get(subPanelName);
    }
    
    void setSelectedSubPanel(String subPanelName) {
        if (subPanelName == null) {
            // A null name selects the general page rather than a named one.
            mapPanel(generalPanel());
        } else {
            mapPanel(subPanelsMap().get(subPanelName));
        }
    }
    
    /**
     * dataPanel is assigned only inside subPanelsMap(), so the map must have been built before
     * this is called.
     */
    void clearLiveDataCheck() {
        dataPanel.clearLiveDataCheck();
    }
    
    /**
     * removeAll keeps exactly one child. The constraints give it full weight and BOTH fill, so the
     * page stretches over the whole panel.
     */
    private void mapPanel(AbstractPropertyPanel subPanel) {
        removeAll();
        add(subPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
    }
    
    private AbstractPropertyPanel generalPanel() {
        if (generalPanel == null) {
            generalPanel = new GeneralPropertyPanel(chartEditorPanel.propertyManager());
            // Refreshed at once so the new page matches the current chart type.
            generalPanel.refreshVisibility();
        }
        return generalPanel;
    }
    
    private Map<String, AbstractPropertyPanel> subPanelsMap() {
        if (subPanelsMap == null) {
            // Sets the dataPanel field as a side effect, which clearLiveDataCheck relies on.
            dataPanel = new DataPanel(chartEditorPanel);
            subPanelsMap = new HashMap<String, AbstractPropertyPanel>();
            subPanelsMap.put(DATA_PANEL, dataPanel);
            subPanelsMap.put(TITLES_PANEL, new TitlesPropertyPanel(chartEditorPanel.propertyManager()));
            subPanelsMap.put(PLOT_AREA_PANEL, new PlotAreaPanel(chartEditorPanel.propertyManager()));
            subPanelsMap.put(XAXIS_PANEL, new XAxisPanel(chartEditorPanel.propertyManager()));
            subPanelsMap.put(Y1AXIS_PANEL, new Y1AxisPanel(chartEditorPanel.propertyManager()));
            subPanelsMap.put(Y2AXIS_PANEL, new Y2AxisPanel(chartEditorPanel.propertyManager()));
            // refreshVisibility calls subPanelsMap() again. The field is already non-null here, so
            // the call returns the map instead of recursing.
            refreshVisibility();
        }
        return subPanelsMap;
    }
    
    /**
     * Calls both lazy getters, so it forces every page to exist.
     */
    private void refreshVisibility() {
        generalPanel().refreshVisibility();
        for (AbstractPropertyPanel panel : subPanelsMap().values()) {
            panel.refreshVisibility();
        }
    }
}
