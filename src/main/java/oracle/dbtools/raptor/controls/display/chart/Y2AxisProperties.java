/*
 * Registers every secondary y-axis chart property in the supplied map, keying each PropertyType to
 * a PropertyDef that reads its value from a Graph, writes it back, and hands out an Archiver for
 * that value type. Each definition also receives a BitSet of the chart types it applies to, built
 * from ChartType sets just before the definitions that share it. Title, axis-line, tick-label,
 * baseline, scale and number-format entries map one Graph accessor to one value. The
 * reference-object entries work on the graph's reference objects with association 51: one entry
 * holds their count, and five list entries hold one item per object. Each list entry declares the
 * count as a dependency, and its archiver checks list lengths against the stored count and builds
 * default lists of that length.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import oracle.dss.graph.Graph;
import oracle.dss.graph.ReferenceObject;

/**
 * Chart Property Definition for secondary y-axis.
 */
class Y2AxisProperties extends PropertyGroup {

	/**
	 * Adds entries to the map only and reads no existing entries; calling it twice replaces each
	 * entry with a new PropertyDef under the same key.
	 */
	@Override
	void register(Map<PropertyType, PropertyDef> propertyMap) {
		// The four title properties apply to every chart type.
		BitSet applicable = ChartType.all();
		propertyMap.put(PropertyType.Y2AXIS_TITLE, new PropertyDef<Boolean>(applicable) {
			@Override
			Boolean getGraphValue(Graph graph) {
				// Visibility is passed straight through to the secondary y-axis title, with no
				// conversion in either direction.
				return graph.getY2Title().isVisible();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY2Title().setVisible(value);
			}

			private BooleanArchiver archiver = new BooleanArchiver();

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_TITLE_TEXT, new PropertyDef<String>(applicable) {
			@Override
			String getGraphValue(Graph graph) {
				return graph.getY2Title().getText();
			}

			@Override
			void setGraphValue(Graph graph, String value) {
				graph.getY2Title().setText(value);
			}

			private StringArchiver archiver = new StringArchiver();

			@Override
			Archiver<String> archiver() {
				return archiver;
			}
		});
		// The graph stores title alignment as an integer constant; Alignment.get converts it to
		// the enum on read, and swingConstant() converts it back on write.
		propertyMap.put(PropertyType.Y2AXIS_TITLE_ALIGNMENT, new PropertyDef<Alignment>(applicable) {
			@Override
			Alignment getGraphValue(Graph graph) {
				return Alignment.get(graph.getY2Title().getHorizontalAlignment());
			}

			@Override
			void setGraphValue(Graph graph, Alignment value) {
				graph.getY2Title().setHorizontalAlignment(value.swingConstant());
			}

			// The archiver is given the enum class and all its constants, so any Alignment value
			// can be archived.
			private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());

			@Override
			Archiver<Alignment> archiver() {
				return archiver;
			}
		});
		// The font property reports FONT as its group type, and the tick-label font below does the
		// same.
		propertyMap.put(PropertyType.Y2AXIS_TITLE_FONT, new PropertyDef<ChartFont>(applicable) {
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FONT;
			}

			@Override
			ChartFont getGraphValue(Graph graph) {
				// The ChartFont value comes from the title's graph font object through the
				// archiver, and setGraphValue applies a value to that same object rather than
				// handing the title a new one.
				return archiver.retrieveValue(graph.getY2Title().getGraphFont());
			}

			@Override
			void setGraphValue(Graph graph, ChartFont value) {
				archiver.applyValue(value, graph.getY2Title().getGraphFont());
			}

			private ChartFontArchiver archiver = new ChartFontArchiver();

			@Override
			Archiver<ChartFont> archiver() {
				return archiver;
			}
		});
		// The axis line color and width apply to every chart type except pies and 3D charts.
		applicable = ChartType.all();
		applicable.andNot(ChartType.pies());
		applicable.andNot(ChartType.threeDs());
		propertyMap.put(PropertyType.Y2AXIS_LINE_COLOR, new PropertyDef<TransparentColor>(applicable) {
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FOREGROUND_COLOR;
			}

			@Override
			TransparentColor getGraphValue(Graph graph) {
				// The getter always wraps the axis color with false as the first argument, and
				// setGraphValue passes only color() to the axis, so that flag is never written to
				// the graph.
				return new TransparentColor(false, graph.getY2Axis().getLineColor());
			}

			@Override
			void setGraphValue(Graph graph, TransparentColor value) {
				graph.getY2Axis().setLineColor(value.color());
			}

			private TransparentColorArchiver archiver = new TransparentColorArchiver();

			@Override
			Archiver<TransparentColor> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_LINE_WIDTH, new PropertyDef<LineWidth>(applicable) {
			@Override
			LineWidth getGraphValue(Graph graph) {
				// The axis stores line width in pixels; LineWidth.get maps it to the enum, and
				// pixels() maps it back.
				return LineWidth.get(graph.getY2Axis().getLineWidth());
			}

			@Override
			void setGraphValue(Graph graph, LineWidth value) {
				graph.getY2Axis().setLineWidth(value.pixels());
			}

			private EnumArchiver<LineWidth> archiver = new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());

			@Override
			Archiver<LineWidth> archiver() {
				return archiver;
			}
		});
		// Tick-label rotation and font apply to every chart type.
		applicable = ChartType.all();
		propertyMap.put(PropertyType.Y2AXIS_TICK_LABEL_ROTATE, new PropertyDef<Rotation>(applicable) {
			@Override
			Rotation getGraphValue(Graph graph) {
				// Rotation is converted between the enum and the graph's text-rotation constant
				// through Rotation.get and graphConstant().
				return Rotation.get(graph.getY2TickLabel().getTextRotation());
			}

			@Override
			void setGraphValue(Graph graph, Rotation value) {
				graph.getY2TickLabel().setTextRotation(value.graphConstant());
			}

			private EnumArchiver<Rotation> archiver = new EnumArchiver<Rotation>(Rotation.class, Rotation.values());

			@Override
			Archiver<Rotation> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_TICK_LABEL_FONT, new PropertyDef<ChartFont>(applicable) {
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.FONT;
			}

			@Override
			ChartFont getGraphValue(Graph graph) {
				return archiver.retrieveValue(graph.getY2TickLabel().getGraphFont());
			}

			@Override
			void setGraphValue(Graph graph, ChartFont value) {
				archiver.applyValue(value, graph.getY2TickLabel().getGraphFont());
			}

			private ChartFontArchiver archiver = new ChartFontArchiver();

			@Override
			Archiver<ChartFont> archiver() {
				return archiver;
			}
		});
		// The baseline value applies only to vertical bars, horizontal bars, lines and areas; the
		// set starts from the vertical bars and adds the other three groups with or.
		applicable = ChartType.vBars();
		applicable.or(ChartType.hBars());
		applicable.or(ChartType.lines());
		applicable.or(ChartType.areas());
		propertyMap.put(PropertyType.Y2AXIS_BASE_LINE_VALUE, new PropertyDef<Double>(applicable) {
			@Override
			Double getGraphValue(Graph graph) {
				return graph.getY2BaseLine().getValue();
			}

			@Override
			void setGraphValue(Graph graph, Double value) {
				graph.getY2BaseLine().setValue(value);
			}

			private DoubleArchiver archiver = new DoubleArchiver();

			@Override
			Archiver<Double> archiver() {
				return archiver;
			}
		});
		// The automatic flag and the explicit major tick step are separate properties over the
		// same axis, and both apply to every chart type.
		applicable = ChartType.all();
		propertyMap.put(PropertyType.Y2AXIS_SCALE_INCREMENT_AUTOMATIC, new PropertyDef<Boolean>(applicable) {
			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getY2Axis().isMajorTickStepAutomatic();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY2Axis().setMajorTickStepAutomatic(value);
			}

			private BooleanArchiver archiver = new BooleanArchiver();

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_SCALE_INCREMENT, new PropertyDef<Double>(applicable) {
			@Override
			Double getGraphValue(Graph graph) {
				return graph.getY2Axis().getMajorTickStep();
			}

			@Override
			void setGraphValue(Graph graph, Double value) {
				graph.getY2Axis().setMajorTickStep(value);
			}

			private DoubleArchiver archiver = new DoubleArchiver();

			@Override
			Archiver<Double> archiver() {
				return archiver;
			}
		});
		// The scale minimum and maximum, each with its automatic flag, apply to every chart type
		// except pies and paretos.
		applicable = ChartType.all();
		applicable.andNot(ChartType.pies());
		applicable.andNot(ChartType.paretos());
		propertyMap.put(PropertyType.Y2AXIS_SCALE_MINIMUM_AUTOMATIC, new PropertyDef<Boolean>(applicable) {
			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getY2Axis().isAxisMinAutoScaled();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY2Axis().setAxisMinAutoScaled(value);
			}

			private BooleanArchiver archiver = new BooleanArchiver();

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_SCALE_MINIMUM, new PropertyDef<Double>(applicable) {
			@Override
			Double getGraphValue(Graph graph) {
				return graph.getY2Axis().getAxisMinValue();
			}

			@Override
			void setGraphValue(Graph graph, Double value) {
				graph.getY2Axis().setAxisMinValue(value);
			}

			private DoubleArchiver archiver = new DoubleArchiver();

			@Override
			Archiver<Double> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_SCALE_MAXIMUM_AUTOMATIC, new PropertyDef<Boolean>(applicable) {
			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getY2Axis().isAxisMaxAutoScaled();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY2Axis().setAxisMaxAutoScaled(value);
			}

			private BooleanArchiver archiver = new BooleanArchiver();

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_SCALE_MAXIMUM, new PropertyDef<Double>(applicable) {
			@Override
			Double getGraphValue(Graph graph) {
				return graph.getY2Axis().getAxisMaxValue();
			}

			@Override
			void setGraphValue(Graph graph, Double value) {
				graph.getY2Axis().setAxisMaxValue(value);
			}

			private DoubleArchiver archiver = new DoubleArchiver();

			@Override
			Archiver<Double> archiver() {
				return archiver;
			}
		});
		// The logarithmic scale flag and the logarithmic base use the same exclusions as the scale
		// bounds.
		applicable = ChartType.all();
		applicable.andNot(ChartType.pies());
		applicable.andNot(ChartType.paretos());
		propertyMap.put(PropertyType.Y2AXIS_LOGARITHMIC_SCALE, new PropertyDef<Boolean>(applicable) {
			@Override
			Boolean getGraphValue(Graph graph) {
				return graph.getY2Axis().isScaledLogarithmic();
			}

			@Override
			void setGraphValue(Graph graph, Boolean value) {
				graph.getY2Axis().setScaledLogarithmic(value);
			}

			private BooleanArchiver archiver = new BooleanArchiver();

			@Override
			Archiver<Boolean> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_LOGARITHMIC_BASE, new PropertyDef<LogarithmicBase>(applicable) {
			@Override
			LogarithmicBase getGraphValue(Graph graph) {
				// The base is converted between the axis's numeric base and the LogarithmicBase
				// enum through get() and base().
				return LogarithmicBase.get(graph.getY2Axis().getLogarithmicBase());
			}

			@Override
			void setGraphValue(Graph graph, LogarithmicBase value) {
				graph.getY2Axis().setLogarithmicBase(value.base());
			}

			private EnumArchiver<LogarithmicBase> archiver = new EnumArchiver<LogarithmicBase>(LogarithmicBase.class,
					LogarithmicBase.values());

			@Override
			Archiver<LogarithmicBase> archiver() {
				return archiver;
			}
		});
		applicable = ChartType.all();
		// The number formats are grouped under NUMBER_FORMATS and are read from and applied to the
		// axis view format object through the archiver, in the same way as the fonts.
		propertyMap.put(PropertyType.Y2AXIS_NUMBER_FORMATS, new PropertyDef<NumberFormats>(applicable) {
			@Override
			PropertyType groupPropertyType() {
				return PropertyType.NUMBER_FORMATS;
			}

			@Override
			NumberFormats getGraphValue(Graph graph) {
				return archiver.retrieveValue(graph.getY2Axis().getViewFormat());
			}

			@Override
			void setGraphValue(Graph graph, NumberFormats value) {
				archiver.applyValue(value, graph.getY2Axis().getViewFormat());
			}

			private NumberFormatsArchiver archiver = new NumberFormatsArchiver();

			@Override
			Archiver<NumberFormats> archiver() {
				return archiver;
			}
		});

		// reference objects below use association 51 (the Y2 axis)
		applicable = ChartType.all();
		// Reference objects apply to every chart type except pies, stock charts and 3D charts, and
		// all six reference-object properties share this set.
		applicable.andNot(ChartType.pies());
		applicable.andNot(ChartType.stocks());
		applicable.andNot(ChartType.threeDs());
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_COUNT, new PropertyDef<Integer>(applicable) {
			@Override
			Integer getGraphValue(Graph graph) {
				// The count is the number of reference objects the graph currently holds with
				// association 51.
				return graph.getReferenceObjects(51).size();
			}

			@Override
			void setGraphValue(Graph graph, Integer value) {
				// Setting the count first destroys every association-51 object and then creates
				// that many fresh ones, so the text, color, width, line value and legend flag of
				// earlier objects are lost. For example, setting 3 when 2 already exist leaves
				// three new objects, not the two old ones plus one. A value of zero or less
				// creates none.
				graph.destroyReferenceObjects(51);
				for (int k = 0; k < value; k++)
					graph.createReferenceObject().setAssociation(51);
			}

			private IntegerArchiver archiver = new IntegerArchiver();

			@Override
			Archiver<Integer> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_VISIBLE, new PropertyDef<List<Boolean>>(applicable) {
			@Override
			PropertyType[] dependencies() {
				// Lists Y2AXIS_REFOBJ_COUNT as a dependency, because the legend-flag list is
				// indexed by reference-object position and its length must match that count.
				return new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_COUNT };
			}

			@Override
			List<Boolean> getGraphValue(Graph graph) {
				// Builds one Boolean per reference object, in the order the graph returns them,
				// from each object's legend-display flag.
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				List<Boolean> value = new ArrayList<Boolean>(ros.size());
				for (int k = 0; k < ros.size(); k++) {
					value.add(ros.get(k).isDisplayedInLegend());
				}
				return value;
			}

			@Override
			void setGraphValue(Graph graph, List<Boolean> value) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				// The loop covers the graph's objects, not the list, so entries beyond the object
				// count are ignored. A list shorter than the object count makes value.get fail
				// partway through, after the earlier objects have already been changed.
				for (int k = 0; k < ros.size(); k++) {
					ros.get(k).setDisplayedInLegend(value.get(k));
				}
			}

			private BooleanListArchiver archiver = new BooleanListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl propertyMgr, List<Boolean> value) {
					// The stored count decides validity. For example, with a count of 2, a
					// three-item list throws IllegalArgumentException. With a count of 0, any
					// non-empty list is instead replaced by an empty list on the property, so it
					// is cleared and no error is raised.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					if (value.size() != count) {
						if (count == 0) {
							((Property) propertyMgr.property(PropertyType.Y2AXIS_REFOBJ_VISIBLE)).set(new ArrayList<Boolean>());
						} else
							throw new IllegalArgumentException();
					}
				}

				@Override
				List<Boolean> createDefaultList(ChartPropertyManagerImpl propertyMgr) {
					// The default list holds one false per reference object, so a count of 3 gives
					// three false entries.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					List<Boolean> value = new ArrayList<Boolean>(count);
					for (int i = 0; i < count; i++)
						value.add(false);
					return value;
				}
			};

			@Override
			Archiver<List<Boolean>> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_TEXT, new PropertyDef<List<String>>(applicable) {
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_COUNT };
			}

			@Override
			List<String> getGraphValue(Graph graph) {
				// Builds one text string per reference object, in graph order.
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				List<String> value = new ArrayList<String>(ros.size());
				for (int k = 0; k < ros.size(); k++)
					value.add(ros.get(k).getText());
				return value;
			}

			@Override
			void setGraphValue(Graph graph, List<String> value) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				// Indexing follows the graph's objects, as in the legend-flag setter, so the list
				// must have at least as many items as there are objects.
				for (int k = 0; k < ros.size(); k++)
					ros.get(k).setText(value.get(k));
			}

			private StringListArchiver archiver = new StringListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl propertyMgr, List<String> value) {
					// The text list follows the same rule: a mismatched length is cleared when the
					// count is 0 and rejected otherwise.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					if (value.size() != count) {
						if (count == 0) {
							((Property) propertyMgr.property(PropertyType.Y2AXIS_REFOBJ_TEXT)).set(new ArrayList<String>());
						} else
							throw new IllegalArgumentException();
					}
				}

				@Override
				List<String> createDefaultList(ChartPropertyManagerImpl propertyMgr) {
					// Each default text is an empty string, one per counted reference object.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					List<String> value = new ArrayList<String>(count);
					for (int i = 0; i < count; i++)
						value.add("");
					return value;
				}
			};

			@Override
			Archiver<List<String>> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_LINE_VALUE, new PropertyDef<List<Double>>(applicable) {
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_COUNT };
			}

			@Override
			List<Double> getGraphValue(Graph graph) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				List<Double> value = new ArrayList<Double>(ros.size());
				for (int k = 0; k < ros.size(); k++) {
					// The line value comes back from the reference object as a Number and is
					// converted to a double for the list.
					value.add(ros.get(k).getLineValue().doubleValue());
				}
				return value;
			}

			@Override
			void setGraphValue(Graph graph, List<Double> value) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				for (int k = 0; k < ros.size(); k++) {
					ros.get(k).setLineValue(value.get(k));
				}
			}

			private DoubleListArchiver archiver = new DoubleListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl propertyMgr, List<Double> value) {
					// A list of line values whose length differs from a nonzero count is rejected,
					// and with a zero count the property is reset to an empty list.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					if (value.size() != count) {
						if (count == 0) {
							((Property) propertyMgr.property(PropertyType.Y2AXIS_REFOBJ_LINE_VALUE)).set(new ArrayList<Double>());
						} else
							throw new IllegalArgumentException();
					}
				}

				@Override
				List<Double> createDefaultList(ChartPropertyManagerImpl propertyMgr) {
					// Each default line value is 0.0, so a count of 2 gives [0.0, 0.0].
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					List<Double> value = new ArrayList<Double>(count);
					for (int i = 0; i < count; i++)
						value.add(0.0);
					return value;
				}
			};

			@Override
			Archiver<List<Double>> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_COLOR, new PropertyDef<List<Color>>(applicable) {
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_COUNT };
			}

			@Override
			List<Color> getGraphValue(Graph graph) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				List<Color> value = new ArrayList<Color>(ros.size());
				for (int k = 0; k < ros.size(); k++) {
					// Colors are copied as java.awt.Color objects, one per reference object, with
					// no conversion in either direction.
					value.add(ros.get(k).getColor());
				}
				return value;
			}

			@Override
			void setGraphValue(Graph graph, List<Color> value) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				for (int k = 0; k < ros.size(); k++) {
					ros.get(k).setColor(value.get(k));
				}
			}

			private ColorListArchiver archiver = new ColorListArchiver() {
				@Override
				void verifyValue(ChartPropertyManagerImpl propertyMgr, List<Color> value) {
					// The color list uses the same length check against the stored count as the
					// other reference-object lists.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					if (value.size() != count) {
						if (count == 0) {
							((Property) propertyMgr.property(PropertyType.Y2AXIS_REFOBJ_COLOR)).set(new ArrayList<Color>());
						} else
							throw new IllegalArgumentException();
					}
				}

				@Override
				List<Color> createDefaultList(ChartPropertyManagerImpl propertyMgr) {
					// Each default color is Color.BLACK.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					List<Color> value = new ArrayList<Color>(count);
					for (int i = 0; i < count; i++)
						value.add(Color.BLACK);
					return value;
				}
			};

			@Override
			Archiver<List<Color>> archiver() {
				return archiver;
			}
		});
		propertyMap.put(PropertyType.Y2AXIS_REFOBJ_WIDTH, new PropertyDef<List<LineWidth>>(applicable) {
			@Override
			PropertyType[] dependencies() {
				return new PropertyType[] { PropertyType.Y2AXIS_REFOBJ_COUNT };
			}

			@Override
			List<LineWidth> getGraphValue(Graph graph) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				List<LineWidth> value = new ArrayList<LineWidth>(ros.size());
				for (int k = 0; k < ros.size(); k++) {
					// Each object's pixel width is mapped to the LineWidth enum, and the setter
					// maps it back with pixels().
					value.add(LineWidth.get(ros.get(k).getLineWidth()));
				}
				return value;
			}

			@Override
			void setGraphValue(Graph graph, List<LineWidth> value) {
				List<ReferenceObject> ros = graph.getReferenceObjects(51);
				for (int k = 0; k < ros.size(); k++) {
					ros.get(k).setLineWidth(value.get(k).pixels());
				}
			}

			private EnumListArchiver<LineWidth> archiver = new EnumListArchiver<LineWidth>(LineWidth.class) {
				@Override
				void verifyValue(ChartPropertyManagerImpl propertyMgr, List<LineWidth> value) {
					// The width list's length check matches the other lists: it resets to empty
					// when the count is 0 and throws otherwise.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					if (value.size() != count) {
						if (count == 0) {
							((Property) propertyMgr.property(PropertyType.Y2AXIS_REFOBJ_WIDTH)).set(new ArrayList<LineWidth>());
						} else
							throw new IllegalArgumentException();
					}
				}

				@Override
				List<LineWidth> createDefaultList(ChartPropertyManagerImpl propertyMgr) {
					// Each default width is LineWidth.THINNEST, and getDefaultItem below returns
					// the same constant as the single-item default.
					int count = propertyMgr.get(PropertyType.Y2AXIS_REFOBJ_COUNT, Integer.class);
					List<LineWidth> value = new ArrayList<LineWidth>(count);
					for (int i = 0; i < count; i++)
						value.add(LineWidth.THINNEST);
					return value;
				}

				@Override
				Object getDefaultItem() {
					return LineWidth.THINNEST;
				}
			};

			@Override
			Archiver<List<LineWidth>> archiver() {
				return archiver;
			}
		});
	}
}
