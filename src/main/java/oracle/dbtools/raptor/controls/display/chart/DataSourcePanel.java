/*
 * Provides the live-data checkbox and a refresh button; checking the box turns live data on in the
 * chart editor and enables refresh, and unchecking does the reverse.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;

@SuppressWarnings("serial")
class DataSourcePanel extends AbstractPropertyPanel{

    private JCheckBox liveDataCheck;
    private JButton refreshButton;
	
	DataSourcePanel( final DataPanel dataPanel )
    {
        super( dataPanel.chartEditorPanel().propertyManager(), 2 );

       liveDataCheck = addCheckBox(
                0, 0, 0,
                Align.LEFT,
                ChartArb.getString("LIVE_DATA_LABEL"),
                new ActionListener() {
                    public void actionPerformed( ActionEvent event )
                    {
                        boolean selected =
                                ((JCheckBox)event.getSource()).isSelected();
                        dataPanel.chartEditorPanel().enableLiveData( selected );
                        // Refresh is usable only while live data is on, so its enabled state
                        // follows the box.
                        refreshButton.setEnabled( selected );
                    }
                } );
	
		refreshButton = addButton( 0, 1, 1, Align.LEFT, ChartArb.getString("REFRESH_LIVE_SQL_LABEL"),new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				dataPanel.chartEditorPanel().reloadLiveData();
			}
		} );
		// Starts disabled to match the initially unchecked box.
		refreshButton.setEnabled( false );
		
 
    }
	
    /**
     * A programmatic setSelected does not fire the action listener, so the refresh button is
     * disabled here directly and the chart editor's live-data setting is not changed by this call.
     */
    void clearLiveDataCheck()
    {
        liveDataCheck.setSelected( false );
        refreshButton.setEnabled( false );
    }

	
}
