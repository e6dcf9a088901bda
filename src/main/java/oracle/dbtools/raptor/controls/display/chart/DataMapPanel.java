/*
 * Builds the data-mapping editor: a button that fetches the query's column names into the
 * DATA_MAP_COLNAMES property, a button that empties that list after confirmation, and a table that
 * edits the group, series and value lists. Both buttons write through the property manager
 * inherited from the panel base class. The table pairs each of its columns with that same
 * column-name list, so fetching or clearing the names changes what the table is given.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import oracle.javatools.dialogs.MessageDialog;

@SuppressWarnings("serial")
class DataMapPanel extends AbstractPropertyPanel{

	DataMapPanel(final DataPanel dataPanel) {
        super(dataPanel.chartEditorPanel().propertyManager(), 4);

        addButton(0, 0, 0, Align.LEFT, ChartArb.getString("FETCH_COLUMN_NAMES_LABEL"),new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
		        // The column names arrive through the listener rather than as a return value; the
		        // event's new value is cast to a Set of names and copied into a list, because the
		        // property holds a List.
		        dataPanel.chartEditorPanel().retrieveAllSQLColumnNames(
		        		new PropertyChangeListener() {
							@Override
							public void propertyChange(PropertyChangeEvent changeEvent) {
								final ArrayList<String> allSQLColumnNames =
										new ArrayList<String>((Set<String>)changeEvent.getNewValue());
						        // Setting the property and showing the information dialog are
						        // posted to the Swing event thread, whatever thread delivered the
						        // change event.
						        SwingUtilities.invokeLater(new Runnable() {
						            public void run()
						            {
						            	propertyManager.set( PropertyType.DATA_MAP_COLNAMES,(List) allSQLColumnNames);
						            	MessageDialog.information(DataMapPanel.this, ChartArb.getString("FETCH_COLUMN_NAMES_MESSAGE"),
						            			ChartArb.getString("FETCH_COLUMN_NAMES_TITLE"), null);
						            }
						        });

							}
		        			
		        		});
			}
        });
        addButton(0, 1, 1, Align.LEFT, ChartArb.getString("CLEAR_COLUMN_NAMES_LABEL"),new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				//prompt for clear
            	if (MessageDialog.confirm(DataMapPanel.this, ChartArb.getString("CLEAR_COLUMN_NAMES_MESSAGE"),
            			ChartArb.getString("CLEAR_COLUMN_NAMES_TITLE"), null)) {
        			// Clearing stores a fresh empty list rather than null, matching the empty
        			// default that DataMapProperties gives DATA_MAP_COLNAMES.
        			SwingUtilities.invokeLater(new Runnable() {
        				public void run() {
        					propertyManager.set( PropertyType.DATA_MAP_COLNAMES,new ArrayList<String>() );
        				}
        			});
            	}
			}
        });

        // The table is keyed on DATA_MAP_COUNT, and its three columns edit the group, series and
        // value lists, each of which DataMapProperties requires to hold exactly DATA_MAP_COUNT
        // entries.
        addTable(
                PropertyType.DATA_MAP_COUNT,
                1, 0, 3,
                new PropertyType[] {
                        PropertyType.DATA_MAP_COLUMNS,
                        PropertyType.DATA_MAP_SERIES,
                        PropertyType.DATA_MAP_VALUES
                },
                new PropertyType[] {
                        PropertyType.DATA_MAP_COLNAMES,
                        PropertyType.DATA_MAP_COLNAMES,
                        PropertyType.DATA_MAP_COLNAMES
                },
                new String[] {
                        ChartArb.getString("GROUP_LABEL"),
                        ChartArb.getString("SERIES_LABEL"),
                        ChartArb.getString("VALUE_LABEL")
                },
                null,
                true
        );
    }
	
}
