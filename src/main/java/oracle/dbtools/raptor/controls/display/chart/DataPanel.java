/*
 * Groups the data-source panel and the mapping panel into one page, separated by a divider, and
 * keeps both enabled only while the property manager holds a non-empty database name. It also
 * hands the owning chart editor to the child panels, which reach the property manager and the
 * live-data actions through it.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
class DataPanel extends AbstractPropertyPanel {

    private ChartEditorPanel chartEditorPanel;
    private DataSourcePanel dataSourcePanel;

    private DataMapPanel dataMapPanel;

    DataPanel( ChartEditorPanel chartEditorPanel ) {
        super( chartEditorPanel.propertyManager(), 4 );

        this.chartEditorPanel = chartEditorPanel;

        dataSourcePanel = new DataSourcePanel( this );
		addPanel(
				dataSourcePanel,
				0, 0, 3,
				ChartArb.getString("PREVIEW_LABEL") );

        addDivider( 1 );

        dataMapPanel = new DataMapPanel( this );
        addPanel(
                dataMapPanel,
                2, 0, 3,
                ChartArb.getString("MAPPING_LABEL") );

        enableChildPanels();
        // Re-checks the database name each time it is set; the check is posted to the Swing event
        // thread because it changes component state.
        propertyManager.addManagerListener( new ManagerAdapter() {
            public void onSetDbName()
            {
                SwingUtilities.invokeLater( new Runnable() {
                    public void run()
                    {
                        enableChildPanels();
                    }
                });
            }
        });
    }

    ChartEditorPanel chartEditorPanel()
    {
        return chartEditorPanel;
    }

    /**
     * Delegates to the data-source panel so callers can reset the live-data box without holding
     * that panel.
     */
    void clearLiveDataCheck()
    {
        dataSourcePanel.clearLiveDataCheck();
    }

    private void enableChildPanels()
    {
        String dbName = propertyManager.dbName();
        // Null and the empty string both disable the child panels.
        boolean enable = dbName != null && !dbName.equals("");
        dataMapPanel.enablePanel( enable );
        dataSourcePanel.enablePanel( enable );
    }
}
