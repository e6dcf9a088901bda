/*
 * Builds the data-label settings panel: a checkbox for PLOT_DATALABELS, buttons that open font and
 * number-format subpanels, and label and combo box pairs for bar label position, slice label
 * position and slice label type. The checkbox governs the other five properties. Their controls
 * are enabled or disabled from its current value once at construction, and again whenever the
 * property manager reports that the value changed.
 */
package oracle.dbtools.raptor.controls.display.chart;

/**
 * AbstractPropertyPanel dialog for displaying data labels
 */

class DataLabelsPropertyPanel
    extends AbstractPropertyPanel 
{
    DataLabelsPropertyPanel (ChartPropertyManager propertyManager)
    {
        super( propertyManager, 4 );
        
        addCheckBox( PropertyType.PLOT_DATALABELS,
                     0, 0,
                     0, Align.LEFT, null);
        
        addButton( PropertyType.PLOT_DATALABELS_FONT,
                   0, 1, 1,
                   Align.LEFT,
                   ChartArb.getString( "FONT_BUTTON_LABEL" ),
                   new FontPanel() );
        
        addButton( PropertyType.PLOT_DATALABELS_NUMBER_FORMATS,
                   0, 2, 2,
                   Align.LEFT,
                   ChartArb.getString( "NUMBER_FORMATS_BUTTON_LABEL" ),
                   new NumberFormatsPanel() );
        
        // The bar position pair and the slice position pair are given identical grid arguments.
        addLabel( PropertyType.PLOT_DATALABELS_BAR_POSITION,
                  1, 0, 0,
                  ChartArb.getString( "LABEL_POSITION_LABEL" ) );
        
        addComboBox( PropertyType.PLOT_DATALABELS_BAR_POSITION,
                     1, 1, 3,
                     Align.LEFT,
                     BarLabelPosition.values() );
        
        addLabel( PropertyType.PLOT_DATALABELS_SLICE_POSITION,
                  1, 0, 0,
                  ChartArb.getString( "LABEL_POSITION_LABEL" ) );
        
        addComboBox( PropertyType.PLOT_DATALABELS_SLICE_POSITION,
                     1, 1, 3,
                     Align.LEFT,
                     SliceLabelPosition.values() );
        
        addLabel( PropertyType.PLOT_DATALABELS_SLICE_TYPE,
                  2, 0, 0,
                  ChartArb.getString( "SLICE_TYPE_LABEL" ) );
        
        addComboBox( PropertyType.PLOT_DATALABELS_SLICE_TYPE,
                     2, 1, 3,
                     Align.LEFT,
                     SliceLabelType.values() );

        // Runs before the listener is added, so the controls match the current checkbox value from
        // the start rather than only after the first change.
        updateEnablement();
        propertyManager.addPropertyListener( new PropertyListener()
        {
            @Override
            public void onChange (PropertyEvent event)
            {
                // Ignores events for any other property, so unrelated edits do not recompute
                // enablement.
                if (event.changed( PropertyType.PLOT_DATALABELS ))
                {
                    updateEnablement();
                }
            }
        } );
    }
    
    private void updateEnablement ()
    {
        Boolean enable = propertyManager.get( PropertyType.PLOT_DATALABELS, Boolean.class );
        // A null value leaves every dependent control in its previous state.
        if (enable != null)
        {
            enableProperty( PropertyType.PLOT_DATALABELS_FONT, enable );
            enableProperty( PropertyType.PLOT_DATALABELS_NUMBER_FORMATS, enable );
            enableProperty( PropertyType.PLOT_DATALABELS_BAR_POSITION, enable );
            enableProperty( PropertyType.PLOT_DATALABELS_SLICE_POSITION, enable );
            enableProperty( PropertyType.PLOT_DATALABELS_SLICE_TYPE, enable );
        }
    }
}
