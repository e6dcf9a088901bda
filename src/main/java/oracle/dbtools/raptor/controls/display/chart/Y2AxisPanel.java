/*
 * Builds the editor for a chart's second Y axis. Each control is bound to a PropertyType and built
 * around the shared ChartPropertyManager. The constructor does all the work: it adds the axis line
 * controls, then title, tick label and scale sub-panels, a divider, and a reference object table.
 * Each sub-panel gets the same manager as this panel, so every control edits one shared property
 * set. Caption text is looked up from ChartArb by key.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SpinnerNumberModel;

class Y2AxisPanel extends AbstractPropertyPanel
{
    Y2AxisPanel(ChartPropertyManager manager)
    {
        super(manager, 4);

        // The integer after the property type steps from 0 up to 6 across the calls, placing each
        // group of controls in turn.
        addLabel(PropertyType.Y2AXIS_LINE_WIDTH, 0, 0, 0,
                 ChartArb.getString("LINE_WIDTH_LABEL"));

        addComboBox(PropertyType.Y2AXIS_LINE_WIDTH, 0, 1, 1, Align.LEFT,
                    LineWidth.values());

        addButton(PropertyType.Y2AXIS_LINE_COLOR, 0, 2, 2, Align.LEFT,
                  ChartArb.getString("COLOR_BUTTON_LABEL"), new TransparentColorPanel(false));

        addLabel(PropertyType.Y2AXIS_BASE_LINE_VALUE, 1, 0, 0,
                 ChartArb.getString("BASE_LINE_VALUE"));

        // The value starts at 0.0 and stays within -1000 to 1000; one spin step moves it by 1, so
        // 0.0 becomes 1.0.
        addSpinner(PropertyType.Y2AXIS_BASE_LINE_VALUE, 1, 1, 1,
                   new SpinnerNumberModel(0.0, -1e3, 1e3, 1));

        addPanel(new TitlePanel(manager, PropertyType.Y2AXIS_TITLE,
                                         PropertyType.Y2AXIS_TITLE_TEXT,
                                         PropertyType.Y2AXIS_TITLE_ALIGNMENT,
                                         PropertyType.Y2AXIS_TITLE_FONT), 2, 0, 3,
                 ChartArb.getString("AXIS_TITLE_LABEL"));

        // Only the rotation, font and number format slots get Y2 axis property types here; the
        // other four are passed as null.
        addPanel(new TickLabelPanel(manager, null, PropertyType.Y2AXIS_TICK_LABEL_ROTATE,
                                                   PropertyType.Y2AXIS_TICK_LABEL_FONT,
                                                   PropertyType.Y2AXIS_NUMBER_FORMATS,
                                                   null, null, null), 3, 0, 3,
                 ChartArb.getString("TICK_LABELS_LABEL"));

        addPanel(new ScalePanel(manager, PropertyType.Y2AXIS_SCALE_MINIMUM_AUTOMATIC,
                                         PropertyType.Y2AXIS_SCALE_MINIMUM,
                                         PropertyType.Y2AXIS_SCALE_MAXIMUM_AUTOMATIC,
                                         PropertyType.Y2AXIS_SCALE_MAXIMUM,
                                         PropertyType.Y2AXIS_SCALE_INCREMENT_AUTOMATIC,
                                         PropertyType.Y2AXIS_SCALE_INCREMENT,
                                         PropertyType.Y2AXIS_LOGARITHMIC_SCALE,
                                         PropertyType.Y2AXIS_LOGARITHMIC_BASE), 4, 0, 3,
                 ChartArb.getString("SCALE_LABEL"));

        addDivider(5);

        // The property types and header labels pair up by index, so VISIBLE_LABEL heads the
        // visible column and LINE_WIDTH_LABEL heads the width column.
        addTable(PropertyType.Y2AXIS_REFOBJ_COUNT, 6, 0, 3,
                 new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_VISIBLE,
                                      PropertyType.Y2AXIS_REFOBJ_TEXT,
                                      PropertyType.Y2AXIS_REFOBJ_LINE_VALUE,
                                      PropertyType.Y2AXIS_REFOBJ_COLOR,
                                      PropertyType.Y2AXIS_REFOBJ_WIDTH },
                 new String[] { ChartArb.getString("VISIBLE_LABEL"),
                                ChartArb.getString("TEXT_LABEL"),
                                ChartArb.getString("LINE_LABEL"),
                                ChartArb.getString("COLOR_LABEL"),
                                ChartArb.getString("LINE_WIDTH_LABEL") },
                 ChartArb.getString("REFERENCE_OBJECTS_LABEL"), true);
    }
}
