/*
 * Registers the plot-area chart properties into the shared property map, each as an anonymous
 * PropertyDef that pairs a read and a write on the Graph with an archiver for its value type. The
 * defs are grouped by the set of chart types they apply to, and each set is built as a BitSet
 * before its run of put calls. Scalar defs map one setting onto one or two graph objects. List
 * defs hold one entry per series and declare PLOT_SERIES_OBJECT_COUNT as a dependency; the
 * manager's stored count for it sizes their lists in verifyValue and createDefaultList.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dss.graph.Graph;
import oracle.dss.graph.Series;
import oracle.dss.util.SeriesOutOfRangeException;

/**
 * Property group for the plot area; all its work happens in register, which fills the caller's map
 * and keeps no state of its own.
 */
class PlotAreaProperties extends PropertyGroup {
	
	/**
	 * Adds one entry per plot-area PropertyType to map; put overwrites any entry already stored
	 * under the same key.
	 */
	@Override
	void register(Map<PropertyType, PropertyDef> map) {
		// Reused for every group: each group reassigns it from a ChartType factory and widens it
		// with or(), and every def in that group receives the same instance. After a def has
		// received it, it is only replaced, never widened.
		BitSet types;
		
		// Background and border colour apply to every chart type.
		types=ChartType.all();
		map.put(PropertyType.PLOT_BACKGROUND_COLOR, new PropertyDef<TransparentColor>(types) {
			// Each def holds its own archiver instance, created when register runs and returned by
			// archiver().
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				// Links the plot fill to the general BACKGROUND_COLOR property, while the border
				// and grid colours below link to FOREGROUND_COLOR.
				return PropertyType.BACKGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				// The TransparentColor pairs the fill transparency flag with the fill colour, so a
				// read followed by a write keeps both parts.
				return new TransparentColor(graph.getPlotArea().isFillTransparent(), graph.getPlotArea().getFillColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor transparentColor) {
				// The colour is applied before the transparency flag, so a transparent value still
				// sets its colour on the plot area.
				graph.getPlotArea().setFillColor(transparentColor.color());
				graph.getPlotArea().setFillTransparent(transparentColor.transparent());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_BORDER_COLOR, new PropertyDef<TransparentColor>(types) {
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				// Same shape as the fill def, but it reads and writes the plot area's border
				// accessors.
				return new TransparentColor(graph.getPlotArea().isBorderTransparent(), graph.getPlotArea().getBorderColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor transparentColor) {
				graph.getPlotArea().setBorderColor(transparentColor.color());
				graph.getPlotArea().setBorderTransparent(transparentColor.transparent());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		
		// The horizontal and vertical grid settings below apply to the union of these nine
		// chart-type families.
		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.stocks());
		types.or(ChartType.paretos());
		types.or(ChartType.lines());
		types.or(ChartType.areas());
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		types.or(ChartType.bubbles());
		map.put(PropertyType.PLOT_HGRID, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID;
			}

			@Override
			Boolean getGraphValue(Graph graph) {
				// The grid reads as on only when the Y1 major tick has style 5. The setter also
				// writes the Y2 tick, but only Y1 is read back.
				return graph.getY1MajorTick().getTickStyle() == 5;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				// The Boolean is unboxed by the ternary, so a null value throws
				// NullPointerException. True writes style 5 to both the Y1 and Y2 ticks, false
				// writes 6.
				graph.getY1MajorTick().setTickStyle(value ? 5 : 6);
				graph.getY2MajorTick().setTickStyle(value ? 5 : 6);
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_HGRID_COLOR, new PropertyDef<TransparentColor>(types) {
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				// Grid colours carry no transparency here: the flag is built as false and only the
				// Y1 tick colour is read.
				return new TransparentColor(false, graph.getY1MajorTick().getLineColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor color) {
				// Both Y ticks get the same colour, so the later read of Y1 alone reflects what
				// was set.
				graph.getY1MajorTick().setLineColor(color.color());
				graph.getY2MajorTick().setLineColor(color.color());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_HGRID_WIDTH, new PropertyDef<LineWidth>(types) {
			// The archiver is given the enum class and its values(), the full set of constants it
			// can store.
			private EnumArchiver<LineWidth> archiver=new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID_WIDTH;
			}

			@Override
			LineWidth getGraphValue(Graph graph) {
				// LineWidth.get turns the Y1 tick's pixel width back into an enum constant, and
				// the setter writes value.pixels() to both ticks, so any enum value survives a
				// round trip.
				return LineWidth.get(graph.getY1MajorTick().getLineWidth());
			}

			@Override
			void setGraphValue(Graph graph, LineWidth value) {
				graph.getY1MajorTick().setLineWidth(value.pixels());
				graph.getY2MajorTick().setLineWidth(value.pixels());
			}

			@Override
			Archiver<LineWidth> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_VGRID, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID;
			}

			@Override
			Boolean getGraphValue(Graph graph) {
				// The vertical grid reads as on when the O1 major tick has style 0. The setter
				// also writes the X1 tick's style, but that style is never read.
				return graph.getO1MajorTick().getTickStyle() == 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				// On writes style 0 to O1 and style 5 to X1; off writes 6 to both. The two ticks
				// take different on-styles, so each needs its own ternary.
				graph.getO1MajorTick().setTickStyle(value ? 0 : 6);
				graph.getX1MajorTick().setTickStyle(value ? 5 : 6);
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_VGRID_COLOR, new PropertyDef<TransparentColor>(types) {
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				// The colour is read from O1 only, while the setter writes both O1 and X1.
				return new TransparentColor(false, graph.getO1MajorTick().getLineColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor color) {
				graph.getO1MajorTick().setLineColor(color.color());
				graph.getX1MajorTick().setLineColor(color.color());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_VGRID_WIDTH, new PropertyDef<LineWidth>(types) {
			private EnumArchiver<LineWidth> archiver=new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID_WIDTH;
			}

			@Override
			LineWidth getGraphValue(Graph graph) {
				// The width is read from the X1 tick, while the vertical-grid colour is read from
				// O1. The setter writes both ticks.
				return LineWidth.get(graph.getX1MajorTick().getLineWidth());
			}

			@Override
			void setGraphValue(Graph graph, LineWidth value) {
				graph.getO1MajorTick().setLineWidth(value.pixels());
				graph.getX1MajorTick().setLineWidth(value.pixels());
			}

			@Override
			Archiver<LineWidth> archiver() {
				return archiver;
			}
		});		
		
		// Polar and radar charts reuse the same tick objects. CGRID reads and writes the Y1/Y2
		// ticks exactly as PLOT_HGRID does, and RGRID uses the O1/X1 ticks as PLOT_VGRID does, so
		// on one graph each pair reflects the same state. This group registers no CGRID width.
		types=ChartType.polars();
		types.or(ChartType.radars());
		map.put(PropertyType.PLOT_CGRID, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID;
			}

			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getY1MajorTick().getTickStyle() == 5;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY1MajorTick().setTickStyle(value ? 5 : 6);
				graph.getY2MajorTick().setTickStyle(value ? 5 : 6);
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_CGRID_COLOR, new PropertyDef<TransparentColor>(types) {
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				return new TransparentColor(false, graph.getY1MajorTick().getLineColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor color) {
				graph.getY1MajorTick().setLineColor(color.color());
				graph.getY2MajorTick().setLineColor(color.color());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_RGRID, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID;
			}

			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getO1MajorTick().getTickStyle() == 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getO1MajorTick().setTickStyle(value ? 0 : 6);
				graph.getX1MajorTick().setTickStyle(value ? 5 : 6);
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_RGRID_COLOR, new PropertyDef<TransparentColor>(types) {
			private TransparentColorArchiver archiver=new TransparentColorArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				return new TransparentColor(false, graph.getO1MajorTick().getLineColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor color) {
				graph.getO1MajorTick().setLineColor(color.color());
				graph.getX1MajorTick().setLineColor(color.color());
			}

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});	
		map.put(PropertyType.PLOT_RGRID_WIDTH, new PropertyDef<LineWidth>(types) {
			private EnumArchiver<LineWidth> archiver=new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.GRID_WIDTH;
			}

			@Override
			LineWidth getGraphValue(Graph graph) {
				// The width is read from O1 here, while PLOT_VGRID_WIDTH reads X1 for the same
				// pair of ticks. Both write O1 and X1.
				return LineWidth.get(graph.getO1MajorTick().getLineWidth());
			}

			@Override
			void setGraphValue(Graph graph, LineWidth value) {
				graph.getO1MajorTick().setLineWidth(value.pixels());
				graph.getX1MajorTick().setLineWidth(value.pixels());
			}

			@Override
			Archiver<LineWidth> archiver() {
				return archiver;
			}
		});		
		
		// Data-label visibility, font and number formats apply to the nine grid families plus
		// pies, polars, radars and funnels.
		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.stocks());
		types.or(ChartType.paretos());
		types.or(ChartType.lines());
		types.or(ChartType.areas());
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		types.or(ChartType.bubbles());
		types.or(ChartType.pies());
		types.or(ChartType.polars());
		types.or(ChartType.radars());
		types.or(ChartType.funnels());

		// No groupPropertyType override, so this def uses the one PropertyDef supplies.
		map.put(PropertyType.PLOT_DATALABELS, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();

			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getMarkerText().isVisible();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getMarkerText().setVisible(value);
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_DATALABELS_FONT, new PropertyDef<ChartFont>(types) {
			private ChartFontArchiver archiver=new ChartFontArchiver();
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FONT;
			}

			@Override
			ChartFont getGraphValue(Graph graph) {
				// The archiver converts in both directions: retrieveValue builds a ChartFont from
				// the marker text's graph font, and applyValue is handed that same graph font
				// object as its target.
				return archiver.retrieveValue(graph.getMarkerText().getGraphFont());
			}

			@Override
			void setGraphValue(Graph graph, ChartFont font) {
				archiver.applyValue(font, graph.getMarkerText().getGraphFont());
			}

			@Override
			Archiver<ChartFont> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_DATALABELS_NUMBER_FORMATS, new PropertyDef<NumberFormats>(types) {
			private NumberFormatsArchiver archiver=new NumberFormatsArchiver();

			@Override
			PropertyType groupPropertyType() {
				return PropertyType.NUMBER_FORMATS;
			}

			@Override
			NumberFormats getGraphValue(Graph graph) {
				// Both directions use the marker text's view format at index 1; no other index is
				// read or written.
				return archiver.retrieveValue(graph.getMarkerText().getViewFormat(1));
			}

			@Override
			void setGraphValue(Graph graph, NumberFormats formats) {
				archiver.applyValue(formats, graph.getMarkerText().getViewFormat(1));
			}

			@Override
			Archiver<NumberFormats> archiver() {
				return archiver;
			}
		});

		
		// Bar label placement applies only to the bar, stock and pareto families.
		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.stocks());
		types.or(ChartType.paretos());
		map.put(PropertyType.PLOT_DATALABELS_BAR_POSITION, new PropertyDef<BarLabelPosition>(types) {
			private EnumArchiver<BarLabelPosition> archiver=new EnumArchiver<BarLabelPosition>(BarLabelPosition.class, BarLabelPosition.values());
			@Override
			BarLabelPosition getGraphValue(Graph graph) {
				// BarLabelPosition.get maps the graph's marker-text place constant to the enum,
				// and graphConstant() maps it back.
				return BarLabelPosition.get(graph.getMarkerText().getMarkerTextPlace());
			}

			@Override
			void setGraphValue(Graph graph, BarLabelPosition value) {
				graph.getMarkerText().setMarkerTextPlace(value.graphConstant());
			}

			@Override
			Archiver<BarLabelPosition> archiver() {
				return archiver;
			}
		});

		// Slice label type and position apply to pies and funnels. The type lives on the slice
		// label and the position on the slice object.
		types=ChartType.pies();
		types.or(ChartType.funnels());
		map.put(PropertyType.PLOT_DATALABELS_SLICE_TYPE, new PropertyDef<SliceLabelType>(types) {
			private EnumArchiver<SliceLabelType> archiver=new EnumArchiver<SliceLabelType>(SliceLabelType.class, SliceLabelType.values());
			@Override
			SliceLabelType getGraphValue(Graph graph) {
				return SliceLabelType.get(graph.getSliceLabel().getTextType());
			}

			@Override
			void setGraphValue(Graph graph, SliceLabelType value) {
				graph.getSliceLabel().setTextType(value.graphConstant());
			}

			@Override
			Archiver<SliceLabelType> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_DATALABELS_SLICE_POSITION, new PropertyDef<SliceLabelPosition>(types) {
			private EnumArchiver<SliceLabelPosition> archiver=new EnumArchiver<SliceLabelPosition>(SliceLabelPosition.class, SliceLabelPosition.values());
			@Override
			SliceLabelPosition getGraphValue(Graph graph) {
				return SliceLabelPosition.get(graph.getSlice().getLabelPosition());
			}

			@Override
			void setGraphValue(Graph graph, SliceLabelPosition value) {
				graph.getSlice().setLabelPosition(value.graphConstant());
			}

			@Override
			Archiver<SliceLabelPosition> archiver() {
				return archiver;
			}
		});

		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.stocks());
		types.or(ChartType.paretos());
		types.or(ChartType.lines());
		types.or(ChartType.areas());
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		types.or(ChartType.bubbles());
		types.or(ChartType.pies());
		types.or(ChartType.polars());
		types.or(ChartType.radars());
		types.or(ChartType.funnels());
		// The same families as the data labels, plus 3D charts.
		types.or(ChartType.threeDs());
		// the datatip properties each toggle one bit of the marker tooltip type
		map.put(PropertyType.PLOT_DATATIPS_TEXT, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			Boolean getGraphValue(Graph graph) {
				// Each tooltip def owns one bit of the marker tooltip mask: text 8, value 1,
				// cumulative value 2, percent 4.
				return (graph.getMarkerTooltipType() & 8) != 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				// The setter reads the current mask and ORs in or masks out only its own bit, so
				// the other defs' bits survive. For example, mask 9 with text turned off gives 9 &
				// ~8 = 1.
				if (value) {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() | 8);
				}
				else {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() & ~8);
				}
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_DATATIPS_VALUE, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			Boolean getGraphValue(Graph graph) {
				return (graph.getMarkerTooltipType() & 1) != 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				if (value) {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() | 1);
				}
				else {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() & ~1);
				}
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});

		// Cumulative-value tips apply only to stacked chart types, using bit 2 of the same mask.
		types=ChartType.stacked();
		map.put(PropertyType.PLOT_DATATIPS_CUMULATIVE_VALUE, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			Boolean getGraphValue(Graph graph) {
				return (graph.getMarkerTooltipType() & 2) != 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				if (value) {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() | 2);
				}
				else {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() & ~2);
				}
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});

		// Percent tips apply only to pies, using bit 4 of the mask.
		types=ChartType.pies();
		map.put(PropertyType.PLOT_DATATIPS_PERCENT, new PropertyDef<Boolean>(types) {
			private BooleanArchiver archiver=new BooleanArchiver();
			@Override
			Boolean getGraphValue(Graph graph) {
				return (graph.getMarkerTooltipType() & 4) != 0;
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				if (value) {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() | 4);
				}
				else {
					graph.setMarkerTooltipType(graph.getMarkerTooltipType() & ~4);
				}
			}

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});

		// The series count and the per-series colours share this set of fourteen families.
		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.areas());
		types.or(ChartType.bubbles());
		types.or(ChartType.funnels());
		types.or(ChartType.pies());
		types.or(ChartType.stocks());
		types.or(ChartType.threeDs());
		types.or(ChartType.lines());
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		types.or(ChartType.polars());
		types.or(ChartType.radars());
		types.or(ChartType.paretos());
		// The stored value of this def is what the list defs below read from the manager in
		// verifyValue and createDefaultList.
		map.put(PropertyType.PLOT_SERIES_OBJECT_COUNT, new PropertyDef<Integer>(types) {
			private IntegerArchiver archiver=new IntegerArchiver();
			@Override
			Integer getGraphValue(Graph graph) {
				return graph.getSeriesObjectCount();
			}

			@Override
			void setGraphValue(Graph graph, Integer value) {
				graph.setSeriesObjectCount(value);
			}

			@Override
			Archiver<Integer> archiver() {
				return archiver;
			}
		});
		map.put(PropertyType.PLOT_SERIES_OPTIONS_COLOR, new PropertyDef<List<Color>>(types) {
			// The colour archiver is subclassed so that validation and defaults follow the
			// manager's current series count.
			private ColorListArchiver archiver=new ColorListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<Color> value) {
					// A list whose size differs from the stored count is rejected. For example, a
					// count of 3 with two colours throws IllegalArgumentException with no message.
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<Color> createDefaultList(ChartPropertyManagerImpl manager) {
					// The default holds one black entry per series; a count of 0 gives an empty
					// list.
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<Color> list=new ArrayList<Color>(count);
					for (int i=0; i<count; i++) {
						list.add(Color.BLACK);
					}
					return list;
				}
			};
			@Override
			PropertyType[] dependencies() {
				// Declaring the count as a dependency ties this list to PLOT_SERIES_OBJECT_COUNT,
				// whose stored value sizes the list in the two archiver methods above.
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<Color> getGraphValue(Graph graph) {
				// Reads one colour per series up to the graph's own count, not the manager's
				// stored count.
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<Color> list=new ArrayList<Color>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(series.getColor(i));
					}
					catch (SeriesOutOfRangeException e) {
						list.add(Color.WHITE);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<Color> colors) {
				Series series=graph.getSeries();
				// Loops over the list's own size, not the graph's count. An index the graph
				// rejects is logged and skipped, and later entries are still applied.
				for (int i=0; i<colors.size(); i++) {
					try {
						series.setColor(colors.get(i), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<Color>> archiver() {
				return archiver;
			}
		});
		
		// Fit lines apply to these eight families.
		types=ChartType.vBars();
		types.or(ChartType.hBars());
		types.or(ChartType.areas());
		types.or(ChartType.bubbles());
		types.or(ChartType.funnels());
		types.or(ChartType.lines());
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		map.put(PropertyType.PLOT_SERIES_OPTIONS_FITLINE_TYPE, new PropertyDef<List<FitlineType>>(types) {
			private EnumListArchiver<FitlineType> archiver=new EnumListArchiver<FitlineType>(FitlineType.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<FitlineType> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<FitlineType> createDefaultList(ChartPropertyManagerImpl manager) {
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<FitlineType> list=new ArrayList<FitlineType>(count);
					for (int i=0; i<count; i++) {
						// The full default list and the single default item below are both LINEAR.
						list.add(FitlineType.LINEAR);
					}
					return list;
				}
				@Override
				Object getDefaultItem() {
					return FitlineType.LINEAR;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<FitlineType> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<FitlineType> list=new ArrayList<FitlineType>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(FitlineType.get(series.getFitlineType(i)));
					}
					catch (SeriesOutOfRangeException e) {
						// An index the graph rejects reads as NONE, unlike the LINEAR default.
						list.add(FitlineType.NONE);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<FitlineType> list) {
				Series series=graph.getSeries();
				for (int i=0; i<list.size(); i++) {
					try {
						series.setFitlineType(list.get(i).graphConstant(), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<FitlineType>> archiver() {
				return archiver;
			}
		});

		// Per-series line width applies to lines, combinations, radars and paretos.
		types=ChartType.lines();
		types.or(ChartType.combinations());
		types.or(ChartType.radars());
		types.or(ChartType.paretos());
		map.put(PropertyType.PLOT_SERIES_OPTIONS_LINE_WIDTH, new PropertyDef<List<LineWidth>>(types) {
			private EnumListArchiver<LineWidth> archiver=new EnumListArchiver<LineWidth>(LineWidth.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<LineWidth> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<LineWidth> createDefaultList(ChartPropertyManagerImpl manager) {
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<LineWidth> list=new ArrayList<LineWidth>(count);
					for (int i=0; i<count; i++) {
						// The default list holds THINNEST, getDefaultItem below returns THIN, and
						// a rejected index on read also yields THINNEST.
						list.add(LineWidth.THINNEST);
					}
					return list;
				}
				@Override
				Object getDefaultItem() {
					return LineWidth.THIN;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<LineWidth> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<LineWidth> list=new ArrayList<LineWidth>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(LineWidth.get(series.getLineWidth(i)));
					}
					catch (SeriesOutOfRangeException e) {
						list.add(LineWidth.THINNEST);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<LineWidth> list) {
				Series series=graph.getSeries();
				for (int i=0; i<list.size(); i++) {
					try {
						// Each entry is written as its pixel width, matching LineWidth.get on the
						// read side.
						series.setLineWidth(list.get(i).pixels(), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<LineWidth>> archiver() {
				return archiver;
			}
		});
		
		// Marker shapes apply to lines, combinations, scatters, polars, radars and paretos.
		types=ChartType.lines();
		types.or(ChartType.combinations());
		types.or(ChartType.scatters());
		types.or(ChartType.polars());
		types.or(ChartType.radars());
		types.or(ChartType.paretos());
		map.put(PropertyType.PLOT_SERIES_OPTIONS_MARKER_SHAPE, new PropertyDef<List<MarkerShape>>(types) {
			private EnumListArchiver<MarkerShape> archiver=new EnumListArchiver<MarkerShape>(MarkerShape.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<MarkerShape> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<MarkerShape> createDefaultList(ChartPropertyManagerImpl manager) {
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<MarkerShape> list=new ArrayList<MarkerShape>(count);
					for (int i=0; i<count; i++) {
						list.add(MarkerShape.AUTOMATIC);
					}
					return list;
				}
				@Override
				Object getDefaultItem() {
					return MarkerShape.AUTOMATIC;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<MarkerShape> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<MarkerShape> list=new ArrayList<MarkerShape>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(MarkerShape.get(series.getMarkerShape(i)));
					}
					catch (SeriesOutOfRangeException e) {
						// AUTOMATIC serves as the default list entry, the single default item and
						// the fallback for a rejected index.
						list.add(MarkerShape.AUTOMATIC);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<MarkerShape> list) {
				Series series=graph.getSeries();
				for (int i=0; i<list.size(); i++) {
					try {
						series.setMarkerShape(list.get(i).graphConstant(), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<MarkerShape>> archiver() {
				return archiver;
			}
		});

		// Line type applies only to lines and radars.
		types=ChartType.lines();
		types.or(ChartType.radars());
		map.put(PropertyType.PLOT_SERIES_OPTIONS_LINE_TYPE, new PropertyDef<List<LineType>>(types) {
			private EnumListArchiver<LineType> archiver=new EnumListArchiver<LineType>(LineType.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<LineType> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<LineType> createDefaultList(ChartPropertyManagerImpl manager) {
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<LineType> list=new ArrayList<LineType>(count);
					for (int i=0; i<count; i++) {
						list.add(LineType.LINE);
					}
					return list;
				}
				@Override
				Object getDefaultItem() {
					return LineType.LINE;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<LineType> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<LineType> list=new ArrayList<LineType>(count);
				for (int i=0; i<count; i++) {
					try {
						// The line type is stored in the series marker type.
						// PLOT_SERIES_OPTIONS_GRAPH_TYPE reads and writes that same per-series
						// value through a different enum.
						list.add(LineType.get(series.getMarkerType(i)));
					}
					catch (SeriesOutOfRangeException e) {
						list.add(LineType.LINE);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<LineType> list) {
				Series series=graph.getSeries();
				for (int i=0; i<list.size(); i++) {
					try {
						series.setMarkerType(list.get(i).graphConstant(), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<LineType>> archiver() {
				return archiver;
			}
		});

		// The per-series graph type applies only to combination charts.
		types=ChartType.combinations();
		map.put(PropertyType.PLOT_SERIES_OPTIONS_GRAPH_TYPE, new PropertyDef<List<GraphType>>(types) {
			private EnumListArchiver<GraphType> archiver=new EnumListArchiver<GraphType>(GraphType.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<GraphType> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<GraphType> createDefaultList(ChartPropertyManagerImpl manager) {
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<GraphType> list=new ArrayList<GraphType>(count);
					for (int i=0; i<count; i++) {
						list.add(GraphType.LINE);
					}
					return list;
				}
				@Override
				Object getDefaultItem() {
					return GraphType.LINE;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<GraphType> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<GraphType> list=new ArrayList<GraphType>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(GraphType.get(series.getMarkerType(i)));
					}
					catch (SeriesOutOfRangeException e) {
						// A rejected index reads as BAR, while both defaults above use LINE.
						list.add(GraphType.BAR);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<GraphType> list) {
				Series series=graph.getSeries();
				for (int i=0; i<list.size(); i++) {
					try {
						series.setMarkerType(list.get(i).graphConstant(), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<GraphType>> archiver() {
				return archiver;
			}
		});

		// The Y2 assignment applies only to pareto charts.
		types=ChartType.paretos();
		map.put(PropertyType.PLOT_SERIES_OPTIONS_ASSIGNED_TO_Y2, new PropertyDef<List<Boolean>>(types) {
			private BooleanListArchiver archiver=new BooleanListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl manager, List<Boolean> value) {
					if (value.size()!=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class)) {
						throw new IllegalArgumentException();
					}
				}
				@Override
				List<Boolean> createDefaultList(ChartPropertyManagerImpl manager) {
					// The default is false for every series, one entry per stored count.
					int count=manager.get(PropertyType.PLOT_SERIES_OBJECT_COUNT, Integer.class);
					List<Boolean> list=new ArrayList<Boolean>(count);
					for (int i=0; i<count; i++) {
						list.add(false);
					}
					return list;
				}
			};
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.PLOT_SERIES_OBJECT_COUNT };
			}

			@Override
			List<Boolean> getGraphValue(Graph graph) {
				int count=graph.getSeriesObjectCount();
				Series series=graph.getSeries();
				List<Boolean> list=new ArrayList<Boolean>(count);
				for (int i=0; i<count; i++) {
					try {
						list.add(series.isAssignedToY2(i));
					}
					catch (SeriesOutOfRangeException e) {
						// A rejected index reads as true, the opposite of the false default.
						list.add(true);
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				return list;
			}

			@Override
			void setGraphValue(Graph graph, List<Boolean> list) {
				Series series=graph.getSeries();
				// As with the other list defs, writing follows the list's size and continues past
				// indices the graph rejects.
				for (int i=0; i<list.size(); i++) {
					try {
						series.setAssignedToY2(list.get(i), i);
					}
					catch (SeriesOutOfRangeException e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			}

			@Override
			Archiver<List<Boolean>> archiver() {
				return archiver;
			}
		});
	}
}
