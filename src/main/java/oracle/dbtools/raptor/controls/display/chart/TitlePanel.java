/*
 * Edits one title-like element. A visibility check box and a text field spanning columns 1–3 sit
 * on row 0, with an alignment combo and a font button on row 1. Text, alignment and font are
 * enabled only while the element is visible, and this is recomputed whenever the visibility
 * property changes.
 */
package oracle.dbtools.raptor.controls.display.chart;

class TitlePanel extends AbstractPropertyPanel {

  TitlePanel(ChartPropertyManager propertyManager,
             PropertyType visibleType, PropertyType textType, 
             PropertyType alignmentType, PropertyType fontType) {
    super(propertyManager, 4);
    // The null label leaves the check box without its own text; the caption comes from whatever
    // panel embeds this one.
    addCheckBox(visibleType, 0, 0, 0, AbstractLayoutPanel.Align.LEFT, null);
    addTextField(textType, 0, 1, 3);
    addLabel(alignmentType, 1, 0, 0, ChartArb.getString("ALIGNMENT_LABEL"));
    addComboBox(alignmentType, 1, 1, 1, AbstractLayoutPanel.Align.LEFT, Alignment.values());
    addButton(fontType, 1, 2, 2, 
              AbstractLayoutPanel.Align.RIGHT, ChartArb.getString("FONT_BUTTON_LABEL"), new FontPanel());
    updateEnablement(visibleType, textType, alignmentType, fontType);
    propertyManager.addPropertyListener(new PropertyListener() {
      public void onChange(PropertyEvent event) {
        if (event.changed(visibleType)) {  
          updateEnablement(visibleType, textType, alignmentType, fontType);
        }
      }
    });
  }
  
  private void updateEnablement(PropertyType visibleType, PropertyType textType, 
                                PropertyType alignmentType, PropertyType fontType) {
    
    Boolean visible = propertyManager.get(visibleType, Boolean.class);
    // If no visibility value is stored, the current enablement is left as it is.
    if (visible != null) {
      enableProperty(textType, visible);
      enableProperty(alignmentType, visible);
      enableProperty(fontType, visible);
    }
  }
  
}
