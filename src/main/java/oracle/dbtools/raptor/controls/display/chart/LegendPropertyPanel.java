/*
 * Builds the legend section of the chart property editor. It adds a check box that turns the
 * legend on, plus controls for the legend's location, border and background colors, alignment and
 * font, each tied to a property type through the inherited add methods. The other legend controls
 * follow the check box: their enablement is set once during construction and again whenever the
 * manager reports a change to the legend property.
 */
package oracle.dbtools.raptor.controls.display.chart;

class LegendPropertyPanel extends AbstractPropertyPanel {

  LegendPropertyPanel(ChartPropertyManager propertyManager) {
    super(propertyManager, 4);
    
    addCheckBox(PropertyType.LEGEND, 0, 0, 0, Align.LEFT, null);
    
    addComboBox(PropertyType.LEGEND_LOCATION, 0, 1, 3, Align.LEFT, 
                LegendLocation.values());
    
    addLabel(PropertyType.LEGEND_BORDER_COLOR, 1, 0, 0, 
             ChartArb.getString("COLORS_LABEL"));
    addButton(PropertyType.LEGEND_BORDER_COLOR, 1, 1, 1, Align.LEFT, 
              ChartArb.getString("BORDER_BUTTON_LABEL"), 
              new TransparentColorPanel(true));
    addButton(PropertyType.LEGEND_BACKGROUND_COLOR, 1, 2, 2, Align.RIGHT, 
              ChartArb.getString("BACKGROUND_BUTTON_LABEL"), 
              new TransparentColorPanel(true));

    addLabel(PropertyType.LEGEND_ALIGNMENT, 2, 0, 0, 
             ChartArb.getString("ALIGNMENT_LABEL"));
    addComboBox(PropertyType.LEGEND_ALIGNMENT, 2, 1, 1, Align.LEFT,
                Alignment.values());
    addButton(PropertyType.LEGEND_FONT, 2, 2, 2, Align.RIGHT, 
              ChartArb.getString("FONT_BUTTON_LABEL"),
              new FontPanel());
    
    updateEnablement();
    
    propertyManager.addPropertyListener(new PropertyListener() {
      public void onChange(PropertyEvent e) {
        if (e.changed(PropertyType.LEGEND)) {
          updateEnablement();
        }
      }
    });
  }

  private void updateEnablement() {
    Boolean enabled = 
        propertyManager.get(PropertyType.LEGEND, Boolean.class);
    // When the manager returns null for the legend flag, each control keeps whatever enablement it
    // already has.
    if (enabled != null) {
      enableProperty(PropertyType.LEGEND_LOCATION, enabled);
      enableProperty(PropertyType.LEGEND_BORDER_COLOR, enabled);
      enableProperty(PropertyType.LEGEND_BACKGROUND_COLOR, enabled);
      enableProperty(PropertyType.LEGEND_ALIGNMENT, enabled);
      enableProperty(PropertyType.LEGEND_FONT, enabled);
    }
  }
}
