/*
 * Builds the X-axis settings page in a four-column grid. Line width and line color come first,
 * then nested panels for the axis title, tick labels and scale, and finally a divider and an
 * editable table of reference objects. Each row index is taken and then incremented, so the
 * sections stack in call order.
 */
package oracle.dbtools.raptor.controls.display.chart;

class XAxisPanel extends AbstractPropertyPanel {

  XAxisPanel(ChartPropertyManager propertyManager) {
    super(propertyManager, 4);
    int row = 0;
    addLabel(PropertyType.XAXIS_LINE_WIDTH, row, 0, 0, ChartArb.getString("LINE_WIDTH_LABEL")); 
    addComboBox(PropertyType.XAXIS_LINE_WIDTH, row, 1, 1, AbstractLayoutPanel.Align.LEFT, LineWidth.values());
    // The color editor is built without a transparency check box, so any color picked here comes
    // back non-transparent.
    addButton(PropertyType.XAXIS_LINE_COLOR, row++, 2, 2, 
              AbstractLayoutPanel.Align.LEFT, ChartArb.getString("COLOR_BUTTON_LABEL"), new TransparentColorPanel(false)); 
    addPanel(new TitlePanel(propertyManager, 
                            PropertyType.XAXIS_TITLE, PropertyType.XAXIS_TITLE_TEXT, 
                            PropertyType.XAXIS_TITLE_ALIGNMENT, PropertyType.XAXIS_TITLE_FONT), 
             row++, 0, 3, ChartArb.getString("AXIS_TITLE_LABEL"));
    // All tick-label options are passed, so this panel shows the auto-rotate check box and both
    // skip rows.
    addPanel(new TickLabelPanel(propertyManager, 
                                PropertyType.XAXIS_TICK_LABEL_AUTO_ROTATE, PropertyType.XAXIS_TICK_LABEL_ROTATE, 
                                PropertyType.XAXIS_TICK_LABEL_FONT, 
                                PropertyType.XAXIS_NUMBER_FORMATS,
                                PropertyType.XAXIS_TICK_LABEL_SKIP_MODE, PropertyType.XAXIS_TICK_LABEL_SKIP_COUNT, 
                                PropertyType.XAXIS_TICK_LABEL_SKIP_FIRST), 
             row++, 0, 3, ChartArb.getString("TICK_LABELS_LABEL")); 
    addPanel(new ScalePanel(propertyManager,
                            PropertyType.XAXIS_SCALE_MINIMUM_AUTOMATIC, PropertyType.XAXIS_SCALE_MINIMUM, 
                            PropertyType.XAXIS_SCALE_MAXIMUM_AUTOMATIC, PropertyType.XAXIS_SCALE_MAXIMUM,
                            PropertyType.XAXIS_SCALE_INCREMENT_AUTOMATIC, PropertyType.XAXIS_SCALE_INCREMENT,
                            PropertyType.XAXIS_LOGARITHMIC_SCALE, PropertyType.XAXIS_LOGARITHMIC_BASE), 
             row++, 0, 3, ChartArb.getString("SCALE_LABEL")); 
    addDivider(row++);
    // The row count comes from XAXIS_REFOBJ_COUNT. The property types and header strings are
    // matched by index, five of each, so both arrays must change together.
    addTable(PropertyType.XAXIS_REFOBJ_COUNT, row++, 0, 3,
             new PropertyType[] { 
               PropertyType.XAXIS_REFOBJ_VISIBLE, PropertyType.XAXIS_REFOBJ_TEXT, 
               PropertyType.XAXIS_REFOBJ_LINE_VALUE,
               PropertyType.XAXIS_REFOBJ_COLOR, PropertyType.XAXIS_REFOBJ_WIDTH 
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
