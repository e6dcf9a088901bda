/*
 * Builds the Y1-axis settings page in the same four-column grid used for the X axis. It adds a
 * base-line value spinner and uses a reduced tick-label panel. Rows stack in call order through a
 * post-incremented index, ending with a divider and a reference-object table.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SpinnerNumberModel;

class Y1AxisPanel extends AbstractPropertyPanel {

  Y1AxisPanel(ChartPropertyManager propertyManager) {
    super(propertyManager, 4);
    int row = 0;
    addLabel(PropertyType.Y1AXIS_LINE_WIDTH, row, 0, 0, ChartArb.getString("LINE_WIDTH_LABEL")); 
    addComboBox(PropertyType.Y1AXIS_LINE_WIDTH, row, 1, 1, AbstractLayoutPanel.Align.LEFT, LineWidth.values());
    addButton(PropertyType.Y1AXIS_LINE_COLOR, row++, 2, 2, 
              AbstractLayoutPanel.Align.LEFT, ChartArb.getString("COLOR_BUTTON_LABEL"), new TransparentColorPanel(false)); 
    addLabel(PropertyType.Y1AXIS_BASE_LINE_VALUE, row, 0, 0,  ChartArb.getString("BASE_LINE_VALUE")); 
    // The double casts select the double constructor of SpinnerNumberModel, so values are Doubles
    // from -1000 to 1000 in steps of 1, starting at 0.
    addSpinner(PropertyType.Y1AXIS_BASE_LINE_VALUE, row++, 1, 1, 
               new SpinnerNumberModel((double) 0, (double) - 1000, (double) 1000, (double) 1));
    // The axis title uses the same TitlePanel as the chart titles, with the Y1-axis title property
    // types.
    addPanel(new TitlePanel(propertyManager, 
                            PropertyType.Y1AXIS_TITLE, PropertyType.Y1AXIS_TITLE_TEXT, 
                            PropertyType.Y1AXIS_TITLE_ALIGNMENT, PropertyType.Y1AXIS_TITLE_FONT), 
             row++, 0, 3, ChartArb.getString("AXIS_TITLE_LABEL"));
    // no auto rotation or skip settings for the Y1 axis
    addPanel(new TickLabelPanel(propertyManager, 
                                null, PropertyType.Y1AXIS_TICK_LABEL_ROTATE, 
                                PropertyType.Y1AXIS_TICK_LABEL_FONT, 
                                PropertyType.Y1AXIS_NUMBER_FORMATS, 
                                null, null, null), 
             row++, 0, 3, ChartArb.getString("TICK_LABELS_LABEL")); 
    // The scale panel takes the same eight kinds of property type as on the X axis, here for Y1.
    addPanel(new ScalePanel(propertyManager,
                            PropertyType.Y1AXIS_SCALE_MINIMUM_AUTOMATIC, PropertyType.Y1AXIS_SCALE_MINIMUM, 
                            PropertyType.Y1AXIS_SCALE_MAXIMUM_AUTOMATIC, PropertyType.Y1AXIS_SCALE_MAXIMUM,
                            PropertyType.Y1AXIS_SCALE_INCREMENT_AUTOMATIC, PropertyType.Y1AXIS_SCALE_INCREMENT,
                            PropertyType.Y1AXIS_LOGARITHMIC_SCALE, PropertyType.Y1AXIS_LOGARITHMIC_BASE), 
             row++, 0, 3, ChartArb.getString("SCALE_LABEL")); 
    addDivider(row++);
    // This table mirrors the X-axis one; its five property types and five headers must stay
    // aligned by index.
    addTable(PropertyType.Y1AXIS_REFOBJ_COUNT, row++, 0, 3,
             new PropertyType[] { 
               PropertyType.Y1AXIS_REFOBJ_VISIBLE, PropertyType.Y1AXIS_REFOBJ_TEXT, 
               PropertyType.Y1AXIS_REFOBJ_LINE_VALUE,
               PropertyType.Y1AXIS_REFOBJ_COLOR, PropertyType.Y1AXIS_REFOBJ_WIDTH 
             },
             new String[] { 
               ChartArb.getString("VISIBLE_LABEL"), ChartArb.getString("TEXT_LABEL"), 
               ChartArb.getString("LINE_LABEL"),
               ChartArb.getString("COLOR_LABEL"), ChartArb.getString("LINE_WIDTH_LABEL")
             },
             ChartArb.getString("REFERENCE_OBJECTS_LABEL"), true
    );
  }
  
  
}
