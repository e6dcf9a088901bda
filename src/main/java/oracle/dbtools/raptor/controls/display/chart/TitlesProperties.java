/*
 * Registers twelve property definitions, four each for the title, subtitle and footnote:
 * visibility, text, horizontal alignment and font. Each definition is an anonymous PropertyDef
 * that reads its value from a Graph, writes it back, and supplies the archiver used to store it.
 * All of them apply to every chart type. The three sections differ only in which graph element
 * they reach through getTitle, getSubtitle or getFootnote.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;

import oracle.dss.graph.BaseGraphTitle;
import oracle.dss.graph.Graph;
import oracle.dss.graph.GraphTitle;

class TitlesProperties extends PropertyGroup {

  /**
   * Registers title, subtitle and footnote properties
   */
  void register(Map<PropertyType, PropertyDef> map) {
    // title
    BitSet titleTypes = ChartType.all();
    // Each anonymous definition creates its own archiver once and returns that same instance from
    // archiver().
    map.put(PropertyType.TITLE, new PropertyDef<Boolean>(titleTypes) {
      private BooleanArchiver archiver = new BooleanArchiver();
      @Override Boolean getGraphValue(Graph graph) { return graph.getTitle().isVisible(); }
      // The Boolean is unboxed by setVisible, so the value passed in must not be null.
      @Override void setGraphValue(Graph graph, Boolean value) { graph.getTitle().setVisible(value); }
      @Override Archiver<Boolean> archiver() { return archiver; }
    });    
    map.put(PropertyType.TITLE_TEXT, new PropertyDef<String>(titleTypes) {
      private StringArchiver archiver = new StringArchiver();
      @Override String getGraphValue(Graph graph) { return graph.getTitle().getText(); }
      @Override void setGraphValue(Graph graph, String value) { graph.getTitle().setText(value); }
      @Override Archiver<String> archiver() { return archiver; }
    });    
    map.put(PropertyType.TITLE_ALIGNMENT, new PropertyDef<Alignment>(titleTypes) {
      // The enum archiver is given both the class and its constants so it can map stored values
      // back to Alignment.
      private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());
      @Override Alignment getGraphValue(Graph graph) { 
        // Alignment.get turns the title's Swing horizontal-alignment constant into an Alignment,
        // and swingConstant turns it back; the two must be inverses for a value to round-trip.
        return Alignment.get(graph.getTitle().getHorizontalAlignment());
      }
      @Override void setGraphValue(Graph graph, Alignment value) { 
        graph.getTitle().setHorizontalAlignment(value.swingConstant());
      }
      @Override Archiver<Alignment> archiver() { return archiver; }
    });    
    map.put(PropertyType.TITLE_FONT, new PropertyDef<ChartFont>(titleTypes) {
      private ChartFontArchiver archiver = new ChartFontArchiver();
      // The font definitions report PropertyType.FONT as their group type, which the other
      // definitions here do not override.
      @Override PropertyType groupPropertyType() { return PropertyType.FONT; }
      @Override ChartFont getGraphValue(Graph graph) { 
        // There is no font setter here: retrieveValue builds a ChartFont from the title's current
        // graph font, and applyValue is handed that same graph font object to write into.
        return archiver.retrieveValue(graph.getTitle().getGraphFont());
      }
      @Override void setGraphValue(Graph graph, ChartFont value) {
        archiver.applyValue(value, graph.getTitle().getGraphFont());
      }
      @Override Archiver<ChartFont> archiver() { return archiver; }
    });    
    // subtitle
    BitSet subtitleTypes = ChartType.all();
    // The subtitle definitions repeat the title ones, reaching the element through getSubtitle.
    map.put(PropertyType.SUBTITLE, new PropertyDef<Boolean>(subtitleTypes) {
      private BooleanArchiver archiver = new BooleanArchiver();
      @Override Boolean getGraphValue(Graph graph) { return graph.getSubtitle().isVisible(); }
      @Override void setGraphValue(Graph graph, Boolean value) { 
        graph.getSubtitle().setVisible(value);
      }
      @Override Archiver<Boolean> archiver() { return archiver; }
    });    
    map.put(PropertyType.SUBTITLE_TEXT, new PropertyDef<String>(subtitleTypes) {
      private StringArchiver archiver = new StringArchiver();
      @Override String getGraphValue(Graph graph) { return graph.getSubtitle().getText(); }
      @Override void setGraphValue(Graph graph, String value) { graph.getSubtitle().setText(value); }
      @Override Archiver<String> archiver() { return archiver; }
    });    
    map.put(PropertyType.SUBTITLE_ALIGNMENT, new PropertyDef<Alignment>(subtitleTypes) {
      private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());
      @Override Alignment getGraphValue(Graph graph) { 
        return Alignment.get(graph.getSubtitle().getHorizontalAlignment());
      }
      @Override void setGraphValue(Graph graph, Alignment value) { 
        graph.getSubtitle().setHorizontalAlignment(value.swingConstant());
      }
      @Override Archiver<Alignment> archiver() { return archiver; }
    });    
    map.put(PropertyType.SUBTITLE_FONT, new PropertyDef<ChartFont>(subtitleTypes) {
      private ChartFontArchiver archiver = new ChartFontArchiver();
      @Override PropertyType groupPropertyType() { return PropertyType.FONT; }
      @Override ChartFont getGraphValue(Graph graph) { 
        return archiver.retrieveValue(graph.getSubtitle().getGraphFont());
      }
      @Override void setGraphValue(Graph graph, ChartFont value) {
        archiver.applyValue(value, graph.getSubtitle().getGraphFont());
      }
      @Override Archiver<ChartFont> archiver() { return archiver; }
    });    
    // footnote
    BitSet footnoteTypes = ChartType.all();
    // The footnote definitions follow the same pattern through getFootnote.
    map.put(PropertyType.FOOTNOTE, new PropertyDef<Boolean>(footnoteTypes) {
      private BooleanArchiver archiver = new BooleanArchiver();
      @Override Boolean getGraphValue(Graph graph) { return graph.getFootnote().isVisible(); }
      @Override void setGraphValue(Graph graph, Boolean value) { 
        graph.getFootnote().setVisible(value);
      }
      @Override Archiver<Boolean> archiver() { return archiver; }
    });    
    map.put(PropertyType.FOOTNOTE_TEXT, new PropertyDef<String>(footnoteTypes) {
      private StringArchiver archiver = new StringArchiver();
      @Override String getGraphValue(Graph graph) { return graph.getFootnote().getText(); }
      @Override void setGraphValue(Graph graph, String value) { graph.getFootnote().setText(value); }
      @Override Archiver<String> archiver() { return archiver; }
    });    
    map.put(PropertyType.FOOTNOTE_ALIGNMENT, new PropertyDef<Alignment>(footnoteTypes) {
      private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());
      @Override Alignment getGraphValue(Graph graph) { 
        return Alignment.get(graph.getFootnote().getHorizontalAlignment());
      }
      @Override void setGraphValue(Graph graph, Alignment value) { 
        graph.getFootnote().setHorizontalAlignment(value.swingConstant());
      }
      @Override Archiver<Alignment> archiver() { return archiver; }
    });    
    map.put(PropertyType.FOOTNOTE_FONT, new PropertyDef<ChartFont>(footnoteTypes) {
      private ChartFontArchiver archiver = new ChartFontArchiver();
      @Override PropertyType groupPropertyType() { return PropertyType.FONT; }
      @Override ChartFont getGraphValue(Graph graph) { 
        return archiver.retrieveValue(graph.getFootnote().getGraphFont());
      }
      @Override void setGraphValue(Graph graph, ChartFont value) {
        archiver.applyValue(value, graph.getFootnote().getGraphFont());
      }
      @Override Archiver<ChartFont> archiver() { return archiver; }
    });    
  }
    
  
   
}
