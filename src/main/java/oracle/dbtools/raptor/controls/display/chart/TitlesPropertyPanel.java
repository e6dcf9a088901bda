/*
 * Stacks the title, subtitle and footnote editors, a divider, and the legend panel down a
 * four-column grid, each spanning columns 0 to 3. Every TitlePanel is built with its own four
 * property types and shares the one property manager.
 */
package oracle.dbtools.raptor.controls.display.chart;

class TitlesPropertyPanel extends AbstractPropertyPanel {

  TitlesPropertyPanel(ChartPropertyManager propertyManager) {
    super(propertyManager, 4);
    // Rows start at 5, so the three titles land on rows 5–7, the divider on 8 and the legend on 9.
    int row = 5;
    addPanel(new TitlePanel(propertyManager, 
                            PropertyType.TITLE, PropertyType.TITLE_TEXT, 
                            PropertyType.TITLE_ALIGNMENT, PropertyType.TITLE_FONT), 
             row++, 0, 3, ChartArb.getString("TITLE_LABEL")); 
    addPanel(new TitlePanel(propertyManager, 
                            PropertyType.SUBTITLE, PropertyType.SUBTITLE_TEXT, 
                            PropertyType.SUBTITLE_ALIGNMENT, PropertyType.SUBTITLE_FONT), 
             row++, 0, 3, ChartArb.getString("SUBTITLE_LABEL")); 
    addPanel(new TitlePanel(propertyManager, 
                            PropertyType.FOOTNOTE, PropertyType.FOOTNOTE_TEXT, 
                            PropertyType.FOOTNOTE_ALIGNMENT, PropertyType.FOOTNOTE_FONT), 
             row++, 0, 3, ChartArb.getString("FOOTNOTE_LABEL")); 
    addDivider(row++);
    addPanel(new LegendPropertyPanel(propertyManager), 
             row++, 0, 3, ChartArb.getString("LEGEND_LABEL")); 
  }
  
}
