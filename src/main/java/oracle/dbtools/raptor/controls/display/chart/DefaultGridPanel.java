/*
 * Binds the grid flag to a checkbox with no label text, followed by a label and a combo box that
 * choose the grid width from every LineWidth value.
 */
package oracle.dbtools.raptor.controls.display.chart;

@SuppressWarnings("serial")
class DefaultGridPanel extends AbstractPropertyPanel {

    DefaultGridPanel( ChartPropertyManager manager )
    {
        super( manager, 3 );

        addCheckBox(
                PropertyType.GRID,
                0, 0,
                0, Align.LEFT,
                null );

        addLabel(
                PropertyType.GRID_WIDTH,
                0, 1,
                1,
                ChartArb.getString("DEFAULT_GRID_WIDTH_LABEL") );

        addComboBox(
                PropertyType.GRID_WIDTH,
                0, 2,
                2, Align.LEFT,
                LineWidth.values() );
    }
}
