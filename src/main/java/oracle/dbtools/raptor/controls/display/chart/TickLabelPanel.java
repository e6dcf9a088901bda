/*
 * Lays out tick-label settings for one axis in a four-column property grid. The first row holds
 * rotation and a font button, the next holds a number-formats button, and two more rows of skip
 * controls follow only when a skip-mode type is given. Once the layout is built, enablement is
 * worked out from the stored values. A property listener then recomputes it whenever the skip mode
 * or auto-rotation changes.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SpinnerNumberModel;

class TickLabelPanel extends AbstractPropertyPanel {

  TickLabelPanel(ChartPropertyManager propertyManager, 
                 PropertyType autoRotationType, PropertyType rotationType, PropertyType fontType, 
                 PropertyType numberFormatsType, 
                 PropertyType skipModeType, PropertyType skipCountType, PropertyType skipFirstType) {
    super(propertyManager, 4);
    int row = 0;
    // With an auto-rotate check box, everything on row 0 shifts one column right and the font
    // button sits left-aligned in column 3. Without it, the font button is right-aligned in column
    // 2.
    if (autoRotationType != null) {
      addCheckBox(autoRotationType, row, 0, 0, 
                  AbstractLayoutPanel.Align.LEFT, ChartArb.getString("AUTO_ROTATE_LABEL")); 
      addLabel(rotationType, row, 1, 1, ChartArb.getString("ROTATION_LABEL")); 
      addComboBox(rotationType, row, 2, 2, AbstractLayoutPanel.Align.LEFT, Rotation.values()); 
      addButton(fontType, row, 3, 3, 
                AbstractLayoutPanel.Align.LEFT, ChartArb.getString("FONT_BUTTON_LABEL"), new FontPanel()); 
    } else {
      addLabel(rotationType, row, 0, 0, ChartArb.getString("ROTATION_LABEL")); 
      addComboBox(rotationType, row, 1, 1, AbstractLayoutPanel.Align.LEFT, Rotation.values()); 
      addButton(fontType, row, 2, 2, 
                AbstractLayoutPanel.Align.RIGHT, ChartArb.getString("FONT_BUTTON_LABEL"), new FontPanel()); 
    }
    row++;
    // Row 1 holds only the number-formats button, in column 2; the post-increment makes the skip
    // rows start at row 2.
    addButton(numberFormatsType, row++, 2, 2, 
              AbstractLayoutPanel.Align.LEFT, ChartArb.getString("NUMBER_FORMATS_BUTTON_LABEL"), 
              new NumberFormatsPanel());
    if (skipModeType != null) {
      addLabel(skipModeType, row, 0, 0, ChartArb.getString("SKIP_MODE_LABEL")); 
      addComboBox(skipModeType, row++, 1, 1, AbstractLayoutPanel.Align.LEFT, LabelSkipMode.values());
      addLabel(skipFirstType, row, 0, 0, ChartArb.getString("SKIP_FIRST_LABEL")); 
      // Both skip spinners start at 0 and are limited to 0 through 5 in steps of 1.
      addSpinner(skipFirstType, row, 1, 1, new SpinnerNumberModel(0, 0, 5, 1));
      addLabel(skipCountType, row, 2, 2, ChartArb.getString("SKIP_COUNT_LABEL")); 
      addSpinner(skipCountType, row++, 3, 3, new SpinnerNumberModel(0, 0, 5, 1));
    }
    // Runs once here so the controls match the stored values before any change event arrives.
    updateEnablement(autoRotationType, rotationType, skipModeType, skipCountType, skipFirstType);
    propertyManager.addPropertyListener(new PropertyListener() {
      public void onChange(PropertyEvent event) {
        // Only these two properties affect enablement, so changes to any other property are
        // ignored.
        if (event.changed(skipModeType, autoRotationType)) {
          updateEnablement(autoRotationType, rotationType, skipModeType, skipCountType, skipFirstType);
        }
      }
    });    
  }
  
  private void updateEnablement(PropertyType autoRotationType, PropertyType rotationType, 
                                PropertyType skipModeType, PropertyType skipCountType, PropertyType skipFirstType) {
    
    if (autoRotationType != null) {
      // Rotation can be edited only while auto-rotation is off; the Boolean is unboxed here.
      enableProperty(rotationType, ! propertyManager.get(autoRotationType, Boolean.class));
    }
    if (skipModeType != null) {
      // Skip count and skip first are editable only in MANUAL mode; any other mode disables both.
      boolean manual = propertyManager.get(skipModeType, LabelSkipMode.class) == LabelSkipMode.MANUAL;
      enableProperty(skipCountType, manual);
      enableProperty(skipFirstType, manual);
    }
  }

}
