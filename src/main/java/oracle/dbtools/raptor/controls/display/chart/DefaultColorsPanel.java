/*
 * Offers two buttons that edit the default foreground and background color properties through the
 * property manager, each paired with its own TransparentColorPanel constructed with true.
 */
package oracle.dbtools.raptor.controls.display.chart;

@SuppressWarnings("serial")
class DefaultColorsPanel extends AbstractPropertyPanel {

    DefaultColorsPanel( ChartPropertyManager manager )
    {
        super( manager, 2 );

        addButton(
                PropertyType.FOREGROUND_COLOR,
                0, 0,
                0, Align.LEFT,
                ChartArb.getString("FOREGROUND_BUTTON_LABEL"),
                new TransparentColorPanel( true ) );

        addButton(
                PropertyType.BACKGROUND_COLOR,
                0, 1,
                1, Align.LEFT,
                ChartArb.getString("BACKGROUND_BUTTON_LABEL"),
                new TransparentColorPanel( true ) );
    }
}
