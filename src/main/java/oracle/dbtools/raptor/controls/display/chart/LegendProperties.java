/*
 * Registers the legend's properties, each a PropertyDef that reads the value from a Graph and
 * writes it back, plus an archiver for saving it. Visibility, location, fill and border colors go
 * through the graph's LegendArea, while alignment and font go through its legend text. The fill
 * color, border color and font definitions name BACKGROUND_COLOR, FOREGROUND_COLOR and FONT as
 * their group type, tying them to the defaults in GroupProperties.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;

import oracle.dss.graph.Graph;
import oracle.dss.graph.LegendArea;

class LegendProperties extends PropertyGroup {

	void register(Map<PropertyType, PropertyDef> propertyDefMap) {
        BitSet all = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND, new PropertyDef<Boolean>(all) {
			private BooleanArchiver archiver = new BooleanArchiver();
			Boolean getGraphValue(Graph graph) {
				return graph.getLegendArea().isVisible();
			}
			void setGraphValue(Graph graph, Boolean visible) {
				graph.getLegendArea().setVisible(visible.booleanValue());
			}
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		BitSet locationAll = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND_LOCATION, new PropertyDef<LegendLocation>(locationAll) {
			private EnumArchiver<LegendLocation> archiver = new EnumArchiver<LegendLocation>(LegendLocation.class, LegendLocation.values());
			LegendLocation getGraphValue(Graph graph) {
				LegendArea legendArea = graph.getLegendArea();
				// An automatic-placement flag of 1 is turned into -1, which get maps to AUTOMATIC.
				// Otherwise the legend's stored position is mapped, for example 2 to RIGHT.
				return LegendLocation.get(legendArea.getAutomaticPlacement() == 1 ? -1 : legendArea.getPosition());
			}
			void setGraphValue(Graph graph, LegendLocation legendLocation) {
				LegendArea legendArea = graph.getLegendArea();
				// Automatic placement only sets the flag and leaves the stored position as it was.
				// A fixed side clears the flag before writing the position, so RIGHT writes 0 and
				// then 2.
				if (legendLocation.automatic())
					legendArea.setAutomaticPlacement(1);
				else {
					legendArea.setAutomaticPlacement(0);
					legendArea.setPosition(legendLocation.graphConstant());
				}
			}
			Archiver<LegendLocation> archiver() {
				return archiver;
			}
		});
		BitSet backgroundAll = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND_BACKGROUND_COLOR, new PropertyDef<TransparentColor>(backgroundAll) {
			private TransparentColorArchiver archiver = new TransparentColorArchiver();
			PropertyType groupPropertyType() {
				return PropertyType.BACKGROUND_COLOR;
			}
			TransparentColor getGraphValue(Graph graph) {
				LegendArea legendArea = graph.getLegendArea();
				// Packs the transparency flag and the fill color together, so the color is kept
				// even while the fill is transparent.
				return new TransparentColor(legendArea.isFillTransparent(), legendArea.getFillColor());
			}
			void setGraphValue(Graph graph, TransparentColor color) {
				LegendArea legendArea = graph.getLegendArea();
				// Both parts are written, so switching transparency back off restores the same
				// color.
				legendArea.setFillTransparent(color.transparent());
				legendArea.setFillColor(color.color());
			}
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		BitSet borderAll = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND_BORDER_COLOR, new PropertyDef<TransparentColor>(borderAll) {
			private TransparentColorArchiver archiver = new TransparentColorArchiver();
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}
			TransparentColor getGraphValue(Graph graph) {
				LegendArea legendArea = graph.getLegendArea();
				// Same pairing as the fill color, applied to the legend border's transparency flag
				// and color.
				return new TransparentColor(legendArea.isBorderTransparent(), legendArea.getBorderColor());
			}
			void setGraphValue(Graph graph, TransparentColor color) {
				LegendArea legendArea = graph.getLegendArea();
				legendArea.setBorderTransparent(color.transparent());
				legendArea.setBorderColor(color.color());
			}
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		BitSet alignmentAll = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND_ALIGNMENT, new PropertyDef<Alignment>(alignmentAll) {
			private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());
			Alignment getGraphValue(Graph graph) {
				// Converts between the legend text's horizontal alignment constant and the
				// Alignment enum through Alignment.get and swingConstant.
				return Alignment.get(graph.getLegendText().getHorizontalAlignment());
			}
			void setGraphValue(Graph graph, Alignment alignment) {
				graph.getLegendText().setHorizontalAlignment(alignment.swingConstant());
			}
			Archiver<Alignment> archiver() {
				return archiver;
			}
		});
		BitSet fontAll = ChartType.all();
		propertyDefMap.put(PropertyType.LEGEND_FONT, new PropertyDef<ChartFont>(fontAll) {
			private ChartFontArchiver archiver = new ChartFontArchiver();
			PropertyType groupPropertyType() {
				return PropertyType.FONT;
			}
			ChartFont getGraphValue(Graph graph) {
				// The font archiver converts the legend text's graph font into a ChartFont here,
				// and applyValue below goes the other way, so the two directions share one
				// mapping.
				return archiver.retrieveValue(graph.getLegendText().getGraphFont());
			}
			void setGraphValue(Graph graph, ChartFont font) {
				archiver.applyValue(font, graph.getLegendText().getGraphFont());
			}
			Archiver<ChartFont> archiver() {
				return archiver;
			}
		});
	}
}
