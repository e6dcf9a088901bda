/*
 * Registers one PropertyDef per Y1 axis chart setting into the supplied map: title visibility,
 * text, alignment and font; axis line color and width; tick label rotation and font; baseline;
 * scale increment, minimum and maximum; logarithmic scaling; number formats; and a set of
 * reference objects. Each definition pairs a getter and setter on the Graph's Y1 title, axis, tick
 * label, baseline or reference objects with an Archiver for its value type, and receives a BitSet
 * of the chart types it applies to. The reference object list properties depend on
 * Y1AXIS_REFOBJ_COUNT and check their length against it, because the count setter rebuilds the
 * objects that the list setters walk by index.
 */
package oracle.dbtools.raptor.controls.display.chart;

import static oracle.dbtools.raptor.controls.display.chart.PropertyType.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import oracle.dss.graph.Graph;
import oracle.dss.graph.ReferenceObject;

/**
 * Holds no fields of its own; all its work is done in register, which fills the caller's map.
 */
class Y1AxisProperties extends PropertyGroup {

  /**
   * Adds each Y1 axis definition under its PropertyType key, and Map.put replaces any definition
   * already stored under that key. applyBitSet is reassigned before each run of definitions and
   * handed to each constructor, so the order of these assignments decides which chart types each
   * property covers.
   */
  @Override
  void register(Map<PropertyType, PropertyDef> map) {

    // The title properties that follow apply to every chart type.
    BitSet applyBitSet = ChartType.all();

    map.put(Y1AXIS_TITLE,
            new PropertyDef<Boolean>(applyBitSet) {

              // Each definition creates its own archiver instance, and archiver() hands back that
              // same instance on every call.
              private BooleanArchiver archiver = new BooleanArchiver();

              @Override
              Boolean getGraphValue(Graph graph) {
                // Reads visibility from the Graph's Y1 title object, which the next three
                // definitions also use for text, alignment and font.
                return graph.getY1Title().isVisible();
              }

              @Override
              void setGraphValue(Graph graph, Boolean value) {
                // The Boolean is unboxed to reach the title, so a null value would throw
                // NullPointerException here.
                graph.getY1Title().setVisible(value);
              }

              @Override
              Archiver<Boolean> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_TITLE_TEXT,
            new PropertyDef<String>(applyBitSet) {

              private StringArchiver archiver = new StringArchiver();

              @Override
              String getGraphValue(Graph graph) {
                return graph.getY1Title().getText();
              }

              @Override
              void setGraphValue(Graph graph, String value) {
                graph.getY1Title().setText(value);
              }

              @Override
              Archiver<String> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_TITLE_ALIGNMENT,
            new PropertyDef<Alignment>(applyBitSet) {

              // Built from the enum class and its full values array, so every Alignment constant
              // can be archived.
              private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>(Alignment.class, Alignment.values());

              @Override
              Alignment getGraphValue(Graph graph) {
                // Alignment.get turns the Swing alignment constant stored on the title into the
                // enum, and swingConstant() in the setter turns it back.
                return Alignment.get(graph.getY1Title().getHorizontalAlignment());
              }

              @Override
              void setGraphValue(Graph graph, Alignment value) {
                graph.getY1Title().setHorizontalAlignment(value.swingConstant());
              }

              @Override
              Archiver<Alignment> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_TITLE_FONT,
            new PropertyDef<ChartFont>(applyBitSet) {

              private ChartFontArchiver archiver = new ChartFontArchiver();

              // Names FONT as this definition's group property type; the tick label font
              // definition further down does the same.
              @Override
              PropertyType groupPropertyType() {
                return FONT;
              }

              @Override
              ChartFont getGraphValue(Graph graph) {
                // The archiver builds a ChartFont from the title's graph font on read. The setter
                // calls no setGraphFont; its write goes through applyValue on the font object that
                // getGraphFont returns.
                return archiver.retrieveValue(graph.getY1Title().getGraphFont());
              }

              @Override
              void setGraphValue(Graph graph, ChartFont value) {
                archiver.applyValue(value, graph.getY1Title().getGraphFont());
              }

              @Override
              Archiver<ChartFont> archiver() {
                return archiver;
              }
            });

    // Y1 axis line color and width are disabled for pie and 3D graphs.
    applyBitSet = ChartType.all();
    applyBitSet.andNot(ChartType.pies());
    applyBitSet.andNot(ChartType.threeDs());

    // Uses the narrowed set built just above, which the line width definition shares.
    map.put(Y1AXIS_LINE_COLOR,
            new PropertyDef<TransparentColor>(applyBitSet) {

              private TransparentColorArchiver archiver = new TransparentColorArchiver();

              // Names FOREGROUND_COLOR as this definition's group property type.
              @Override
              PropertyType groupPropertyType() {
                return FOREGROUND_COLOR;
              }

              @Override
              TransparentColor getGraphValue(Graph graph) {
                // The read always wraps the axis line color with false as the first
                // TransparentColor argument. The write passes only value.color(), so that flag
                // never reaches the graph.
                return new TransparentColor(false, graph.getY1Axis().getLineColor());
              }

              @Override
              void setGraphValue(Graph graph, TransparentColor value) {
                graph.getY1Axis().setLineColor(value.color());
              }

              @Override
              Archiver<TransparentColor> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_LINE_WIDTH,
            new PropertyDef<LineWidth>(applyBitSet) {

              // Archives every LineWidth constant, given both the enum class and its values array.
              private EnumArchiver<LineWidth> archiver = new EnumArchiver<LineWidth>(LineWidth.class, LineWidth.values());

              @Override
              LineWidth getGraphValue(Graph graph) {
                // LineWidth.get maps the axis pixel width to the enum, and pixels() in the setter
                // maps it back.
                return LineWidth.get(graph.getY1Axis().getLineWidth());
              }

              @Override
              void setGraphValue(Graph graph, LineWidth value) {
                graph.getY1Axis().setLineWidth(value.pixels());
              }

              @Override
              Archiver<LineWidth> archiver() {
                return archiver;
              }
            });

    // Tick label rotation and font apply to every chart type again, without the pie and 3D
    // exclusions used for the axis line.
    applyBitSet = ChartType.all();

    map.put(Y1AXIS_TICK_LABEL_ROTATE,
            new PropertyDef<Rotation>(applyBitSet) {

              private EnumArchiver<Rotation> archiver = new EnumArchiver<Rotation>(Rotation.class, Rotation.values());

              @Override
              Rotation getGraphValue(Graph graph) {
                // Rotation.get maps the tick label's text rotation constant to the enum, and
                // graphConstant() in the setter performs the reverse mapping.
                return Rotation.get(graph.getY1TickLabel().getTextRotation());
              }

              @Override
              void setGraphValue(Graph graph, Rotation value) {
                graph.getY1TickLabel().setTextRotation(value.graphConstant());
              }

              @Override
              Archiver<Rotation> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_TICK_LABEL_FONT,
            new PropertyDef<ChartFont>(applyBitSet) {

              // Same read and write pattern as the title font, but on the graph font of the Y1
              // tick label.
              private ChartFontArchiver archiver = new ChartFontArchiver();

              @Override
              PropertyType groupPropertyType() {
                return FONT;
              }

              @Override
              ChartFont getGraphValue(Graph graph) {
                return archiver.retrieveValue(graph.getY1TickLabel().getGraphFont());
              }

              @Override
              void setGraphValue(Graph graph, ChartFont value) {
                archiver.applyValue(value, graph.getY1TickLabel().getGraphFont());
              }

              @Override
              Archiver<ChartFont> archiver() {
                return archiver;
              }
            });

    // The baseline value applies only to vertical bar, horizontal bar, line and area charts. The
    // four sets are merged with or, so a chart type in any one of them qualifies.
    applyBitSet = ChartType.vBars();
    applyBitSet.or(ChartType.hBars());
    applyBitSet.or(ChartType.lines());
    applyBitSet.or(ChartType.areas());

    map.put(Y1AXIS_BASE_LINE_VALUE,
            new PropertyDef<Double>(applyBitSet) {

              private DoubleArchiver archiver = new DoubleArchiver();

              @Override
              Double getGraphValue(Graph graph) {
                // Reads the baseline position from the Graph's Y1 baseline object; the setter
                // writes the same value back to that object.
                return graph.getY1BaseLine().getValue();
              }

              @Override
              void setGraphValue(Graph graph, Double value) {
                graph.getY1BaseLine().setValue(value);
              }

              @Override
              Archiver<Double> archiver() {
                return archiver;
              }
            });

    // The scale increment flag and step apply to every chart type.
    applyBitSet = ChartType.all();

    // Pairs with Y1AXIS_SCALE_INCREMENT: this property holds whether the major tick step is
    // automatic, and that one holds the step value itself.
    map.put(Y1AXIS_SCALE_INCREMENT_AUTOMATIC,
            new PropertyDef<Boolean>(applyBitSet) {

              private BooleanArchiver archiver = new BooleanArchiver();

              @Override
              Boolean getGraphValue(Graph graph) {
                return graph.getY1Axis().isMajorTickStepAutomatic();
              }

              @Override
              void setGraphValue(Graph graph, Boolean value) {
                graph.getY1Axis().setMajorTickStepAutomatic(value);
              }

              @Override
              Archiver<Boolean> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_SCALE_INCREMENT,
            new PropertyDef<Double>(applyBitSet) {

              private DoubleArchiver archiver = new DoubleArchiver();

              @Override
              Double getGraphValue(Graph graph) {
                // The increment is the Y1 axis major tick step, read and written as a Double.
                return graph.getY1Axis().getMajorTickStep();
              }

              @Override
              void setGraphValue(Graph graph, Double value) {
                graph.getY1Axis().setMajorTickStep(value);
              }

              @Override
              Archiver<Double> archiver() {
                return archiver;
              }
            });

    // Scale minimum and maximum, together with their automatic flags, exclude pie and pareto
    // charts. All four definitions below share this set.
    applyBitSet = ChartType.all();
    applyBitSet.andNot(ChartType.pies());
    applyBitSet.andNot(ChartType.paretos());

    // Minimum and maximum each come as two properties, an automatic flag plus an explicit value,
    // mapped to the axis auto-scale flags and min/max values.
    map.put(Y1AXIS_SCALE_MINIMUM_AUTOMATIC,
            new PropertyDef<Boolean>(applyBitSet) {

              private BooleanArchiver archiver = new BooleanArchiver();

              @Override
              Boolean getGraphValue(Graph graph) {
                // Reads whether the axis minimum is auto-scaled; Y1AXIS_SCALE_MINIMUM holds the
                // explicit value.
                return graph.getY1Axis().isAxisMinAutoScaled();
              }

              @Override
              void setGraphValue(Graph graph, Boolean value) {
                graph.getY1Axis().setAxisMinAutoScaled(value);
              }

              @Override
              Archiver<Boolean> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_SCALE_MINIMUM,
            new PropertyDef<Double>(applyBitSet) {

              private DoubleArchiver archiver = new DoubleArchiver();

              @Override
              Double getGraphValue(Graph graph) {
                // The explicit minimum comes from the axis min value.
                return graph.getY1Axis().getAxisMinValue();
              }

              @Override
              void setGraphValue(Graph graph, Double value) {
                graph.getY1Axis().setAxisMinValue(value);
              }

              @Override
              Archiver<Double> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_SCALE_MAXIMUM_AUTOMATIC,
            new PropertyDef<Boolean>(applyBitSet) {

              private BooleanArchiver archiver = new BooleanArchiver();

              @Override
              Boolean getGraphValue(Graph graph) {
                // Reads whether the axis maximum is auto-scaled; Y1AXIS_SCALE_MAXIMUM holds the
                // explicit value.
                return graph.getY1Axis().isAxisMaxAutoScaled();
              }

              @Override
              void setGraphValue(Graph graph, Boolean value) {
                graph.getY1Axis().setAxisMaxAutoScaled(value);
              }

              @Override
              Archiver<Boolean> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_SCALE_MAXIMUM,
            new PropertyDef<Double>(applyBitSet) {

              private DoubleArchiver archiver = new DoubleArchiver();

              @Override
              Double getGraphValue(Graph graph) {
                // The explicit maximum comes from the axis max value.
                return graph.getY1Axis().getAxisMaxValue();
              }

              @Override
              void setGraphValue(Graph graph, Double value) {
                graph.getY1Axis().setAxisMaxValue(value);
              }

              @Override
              Archiver<Double> archiver() {
                return archiver;
              }
            });

    // The logarithmic settings use the same pie and pareto exclusion, built again from a new
    // ChartType.all() call.
    applyBitSet = ChartType.all();
    applyBitSet.andNot(ChartType.pies());
    applyBitSet.andNot(ChartType.paretos());

    // Switches logarithmic scaling of the Y1 axis on or off; Y1AXIS_LOGARITHMIC_BASE holds the
    // base.
    map.put(Y1AXIS_LOGARITHMIC_SCALE,
            new PropertyDef<Boolean>(applyBitSet) {

              private BooleanArchiver archiver = new BooleanArchiver();

              @Override
              Boolean getGraphValue(Graph graph) {
                return graph.getY1Axis().isScaledLogarithmic();
              }

              @Override
              void setGraphValue(Graph graph, Boolean value) {
                graph.getY1Axis().setScaledLogarithmic(value);
              }

              @Override
              Archiver<Boolean> archiver() {
                return archiver;
              }
            });

    map.put(Y1AXIS_LOGARITHMIC_BASE,
            new PropertyDef<LogarithmicBase>(applyBitSet) {

              private EnumArchiver<LogarithmicBase> archiver = new EnumArchiver<LogarithmicBase>(LogarithmicBase.class,
                      LogarithmicBase.values());

              @Override
              LogarithmicBase getGraphValue(Graph graph) {
                // LogarithmicBase.get maps the axis base to the enum, and base() in the setter
                // maps the enum back.
                return LogarithmicBase.get(graph.getY1Axis().getLogarithmicBase());
              }

              @Override
              void setGraphValue(Graph graph, LogarithmicBase value) {
                graph.getY1Axis().setLogarithmicBase(value.base());
              }

              @Override
              Archiver<LogarithmicBase> archiver() {
                return archiver;
              }
            });

    // Number formats apply to every chart type.
    applyBitSet = ChartType.all();

    map.put(Y1AXIS_NUMBER_FORMATS,
            new PropertyDef<NumberFormats>(applyBitSet) {

              private NumberFormatsArchiver archiver = new NumberFormatsArchiver();

              // Names NUMBER_FORMATS as this definition's group property type.
              @Override
              PropertyType groupPropertyType() {
                return NUMBER_FORMATS;
              }

              @Override
              NumberFormats getGraphValue(Graph graph) {
                // Reads from the axis view format object. The setter calls no setViewFormat; its
                // write goes through applyValue on that same object.
                return archiver.retrieveValue(graph.getY1Axis().getViewFormat());
              }

              @Override
              void setGraphValue(Graph graph, NumberFormats value) {
                archiver.applyValue(value, graph.getY1Axis().getViewFormat());
              }

              @Override
              Archiver<NumberFormats> archiver() {
                return archiver;
              }
            });

    // reference objects apply to all charts except stocks, pie and 3d
    // (46 is the graph's Y1 axis association)
    applyBitSet = ChartType.all();
    applyBitSet.andNot(ChartType.pies());
    applyBitSet.andNot(ChartType.stocks());
    applyBitSet.andNot(ChartType.threeDs());

    // Defines how many reference objects the Y1 axis has. The five list properties after it are
    // keyed to this count.
    map.put(Y1AXIS_REFOBJ_COUNT,
            new PropertyDef<Integer>(applyBitSet) {
              private IntegerArchiver archiver = new IntegerArchiver();

              @Override
              Integer getGraphValue(Graph graph) {
                // The count is the size of the graph's association 46 reference object list, read
                // again on every call.
                return graph.getReferenceObjects(46).size();
              }

              @Override
              void setGraphValue(Graph graph, Integer value) {
                // Every association 46 reference object is destroyed first, so a write replaces
                // rather than adds. Example: writing 3 while 2 exist leaves three newly created
                // objects, and the settings of the old two are gone until the list properties are
                // applied again.
                graph.destroyReferenceObjects(46);
                // The Integer is unboxed here. A count of zero or less runs the loop no times and
                // leaves no reference objects.
                int count = value;
                for (int i = 0; i < count; i++) {
                  ReferenceObject refObj = graph.createReferenceObject();
                  // Associating each new object with 46 is what makes getReferenceObjects(46)
                  // return it in the count getter and in the list getters and setters.
                  refObj.setAssociation(46);
                }
              }

              @Override
              Archiver<Integer> archiver() {
                return archiver;
              }
            });

    // Holds one legend display flag per reference object, as a list parallel to the graph's
    // reference object list.
    map.put(Y1AXIS_REFOBJ_VISIBLE,
            new PropertyDef<List<Boolean>>(applyBitSet) {

              // The archiver is subclassed to tie list length to the reference object count, both
              // when checking a value and when creating a default.
              private BooleanListArchiver archiver = new BooleanListArchiver() {

                @Override
                void verifyValue(ChartPropertyManagerImpl manager, List<Boolean> value) {
                  // Reads the current count from the manager. A list whose size differs is
                  // accepted only when the count is 0, and then the stored property is reset to an
                  // empty list. Example: with a count of 2, a 3-element list throws; with a count
                  // of 0, a 1-element list is replaced by [].
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  if (value.size() != count) {
                    if (count == 0) {
                      ((Property) manager.property(Y1AXIS_REFOBJ_VISIBLE)).set(new ArrayList<Boolean>());
                    }
                    else {
                      // A size mismatch with a nonzero count is rejected with an exception that
                      // carries no message.
                      throw new IllegalArgumentException();
                    }
                  }
                }

                @Override
                List<Boolean> createDefaultList(ChartPropertyManagerImpl manager) {
                  // The default holds one false per reference object; for example, a count of 3
                  // gives [false, false, false] and a count of 0 gives an empty list.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  List<Boolean> list = new ArrayList<Boolean>(count);
                  for (int i = 0; i < count; i++) {
                    list.add(false);
                  }
                  return list;
                }
              };

              @Override
              PropertyType[] dependencies() {
                // Declaring the count as a dependency links this list to Y1AXIS_REFOBJ_COUNT,
                // whose setter recreates the objects that this property's setter walks.
                return new PropertyType[] { Y1AXIS_REFOBJ_COUNT };
              }

              @Override
              List<Boolean> getGraphValue(Graph graph) {
                // The graph returns a raw List, so each element is cast to ReferenceObject. The
                // result keeps the order of getReferenceObjects(46).
                List refObjs = graph.getReferenceObjects(46);
                List<Boolean> list = new ArrayList<Boolean>(refObjs.size());
                for (int i = 0; i < refObjs.size(); i++) {
                  list.add(((ReferenceObject) refObjs.get(i)).isDisplayedInLegend());
                }
                return list;
              }

              @Override
              void setGraphValue(Graph graph, List<Boolean> value) {
                List refObjs = graph.getReferenceObjects(46);
                // Loops over the graph's objects, not over value, and indexes value by i. So value
                // needs at least as many entries as the graph has reference objects, and any extra
                // entries are ignored.
                for (int i = 0; i < refObjs.size(); i++) {
                  ((ReferenceObject) refObjs.get(i)).setDisplayedInLegend(value.get(i));
                }
              }

              @Override
              Archiver<List<Boolean>> archiver() {
                return archiver;
              }
            });

    // Holds the text of each reference object, as a list parallel to the graph's reference object
    // list.
    map.put(Y1AXIS_REFOBJ_TEXT,
            new PropertyDef<List<String>>(applyBitSet) {
              private StringListArchiver archiver = new StringListArchiver() {
                @Override
                void verifyValue(ChartPropertyManagerImpl manager, List<String> value) {
                  // Same length rule as the legend flags: a mismatch resets the list to empty when
                  // the count is 0, and throws otherwise.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  if (value.size() != count) {
                    if (count == 0) {
                      ((Property) manager.property(Y1AXIS_REFOBJ_TEXT)).set(new ArrayList<String>());
                    }
                    else {
                      throw new IllegalArgumentException();
                    }
                  }
                }

                @Override
                List<String> createDefaultList(ChartPropertyManagerImpl manager) {
                  // The default gives each reference object an empty string, one entry per counted
                  // object.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  List<String> list = new ArrayList<String>(count);
                  for (int i = 0; i < count; i++) {
                    list.add("");
                  }
                  return list;
                }
              };

              @Override
              PropertyType[] dependencies() {
                // Declares the same dependency on the reference object count.
                return new PropertyType[] { Y1AXIS_REFOBJ_COUNT };
              }

              @Override
              List<String> getGraphValue(Graph graph) {
                // Collects the text of each association 46 reference object, in the order the
                // graph returns them.
                List refObjs = graph.getReferenceObjects(46);
                List<String> list = new ArrayList<String>(refObjs.size());
                for (int i = 0; i < refObjs.size(); i++) {
                  list.add(((ReferenceObject) refObjs.get(i)).getText());
                }
                return list;
              }

              @Override
              void setGraphValue(Graph graph, List<String> value) {
                List refObjs = graph.getReferenceObjects(46);
                // Indexes value by position in the graph's list, with the same requirement that
                // value be at least that long.
                for (int i = 0; i < refObjs.size(); i++) {
                  ((ReferenceObject) refObjs.get(i)).setText(value.get(i));
                }
              }

              @Override
              Archiver<List<String>> archiver() {
                return archiver;
              }
            });

    // Holds the numeric line value of each reference object, as a list parallel to the graph's
    // reference object list.
    map.put(Y1AXIS_REFOBJ_LINE_VALUE,
            new PropertyDef<List<Double>>(applyBitSet) {
              private DoubleListArchiver archiver = new DoubleListArchiver() {
                @Override
                void verifyValue(ChartPropertyManagerImpl manager, List<Double> value) {
                  // Same count check as the other list properties, applied to the line value list.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  if (value.size() != count) {
                    if (count == 0) {
                      ((Property) manager.property(Y1AXIS_REFOBJ_LINE_VALUE)).set(new ArrayList<Double>());
                    }
                    else {
                      throw new IllegalArgumentException();
                    }
                  }
                }

                @Override
                List<Double> createDefaultList(ChartPropertyManagerImpl manager) {
                  // The default line value for each counted reference object is 0.0.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  List<Double> list = new ArrayList<Double>(count);
                  for (int i = 0; i < count; i++) {
                    list.add(0D);
                  }
                  return list;
                }
              };

              @Override
              PropertyType[] dependencies() {
                // Declares the same dependency on the reference object count.
                return new PropertyType[] { Y1AXIS_REFOBJ_COUNT };
              }

              @Override
              List<Double> getGraphValue(Graph graph) {
                List refObjs = graph.getReferenceObjects(46);
                List<Double> list = new ArrayList<Double>(refObjs.size());
                for (int i = 0; i < refObjs.size(); i++) {
                  // getLineValue() is converted with doubleValue(), so the list holds plain Double
                  // entries whatever number type the object returns.
                  list.add(((ReferenceObject) refObjs.get(i)).getLineValue().doubleValue());
                }
                return list;
              }

              @Override
              void setGraphValue(Graph graph, List<Double> value) {
                // Writes each entry back by index, with the same length requirement on value.
                List refObjs = graph.getReferenceObjects(46);
                for (int i = 0; i < refObjs.size(); i++) {
                  ((ReferenceObject) refObjs.get(i)).setLineValue(value.get(i));
                }
              }

              @Override
              Archiver<List<Double>> archiver() {
                return archiver;
              }
            });

    // Holds the color of each reference object, as a list parallel to the graph's reference object
    // list.
    map.put(Y1AXIS_REFOBJ_COLOR,
            new PropertyDef<List<Color>>(applyBitSet) {
              private ColorListArchiver archiver = new ColorListArchiver() {
                @Override
                void verifyValue(ChartPropertyManagerImpl manager, List<Color> value) {
                  // Same count check, applied to the color list.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  if (value.size() != count) {
                    if (count == 0) {
                      ((Property) manager.property(Y1AXIS_REFOBJ_COLOR)).set(new ArrayList<Color>());
                    }
                    else {
                      throw new IllegalArgumentException();
                    }
                  }
                }

                @Override
                List<Color> createDefaultList(ChartPropertyManagerImpl manager) {
                  // The default gives each counted reference object the color
                  // java.awt.Color.BLACK.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  List<Color> list = new ArrayList<Color>(count);
                  for (int i = 0; i < count; i++) {
                    list.add(java.awt.Color.BLACK);
                  }
                  return list;
                }
              };

              @Override
              PropertyType[] dependencies() {
                // Declares the same dependency on the reference object count.
                return new PropertyType[] { Y1AXIS_REFOBJ_COUNT };
              }

              @Override
              List<Color> getGraphValue(Graph graph) {
                // Collects each reference object's color, in graph order.
                List refObjs = graph.getReferenceObjects(46);
                List<Color> list = new ArrayList<Color>(refObjs.size());
                for (int i = 0; i < refObjs.size(); i++) {
                  list.add(((ReferenceObject) refObjs.get(i)).getColor());
                }
                return list;
              }

              @Override
              void setGraphValue(Graph graph, List<Color> value) {
                // Sets each reference object's color from value by index, with the same length
                // requirement.
                List refObjs = graph.getReferenceObjects(46);
                for (int i = 0; i < refObjs.size(); i++) {
                  ((ReferenceObject) refObjs.get(i)).setColor(value.get(i));
                }
              }

              @Override
              Archiver<List<Color>> archiver() {
                return archiver;
              }
            });

    // Holds the line width of each reference object, as a list parallel to the graph's reference
    // object list.
    map.put(Y1AXIS_REFOBJ_WIDTH,
            new PropertyDef<List<LineWidth>>(applyBitSet) {

              // Unlike the other list archivers, this one takes the enum class and also overrides
              // getDefaultItem.
              private EnumListArchiver<LineWidth> archiver = new EnumListArchiver<LineWidth>(LineWidth.class) {
                @Override
                void verifyValue(ChartPropertyManagerImpl manager, List<LineWidth> value) {
                  // Same count check, applied to the width list.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  if (value.size() != count) {
                    if (count == 0) {
                      ((Property) manager.property(Y1AXIS_REFOBJ_WIDTH)).set(new ArrayList<LineWidth>());
                    }
                    else {
                      throw new IllegalArgumentException();
                    }
                  }
                }

                @Override
                List<LineWidth> createDefaultList(ChartPropertyManagerImpl manager) {
                  // The default gives each counted reference object LineWidth.THINNEST.
                  int count = manager.get(Y1AXIS_REFOBJ_COUNT, Integer.class);
                  List<LineWidth> list = new ArrayList<LineWidth>(count);
                  for (int i = 0; i < count; i++) {
                    list.add(LineWidth.THINNEST);
                  }
                  return list;
                }

                // Reports THINNEST as the single default item, the same constant that
                // createDefaultList fills in.
                @Override
                Object getDefaultItem() {
                  return LineWidth.THINNEST;
                }
              };

              @Override
              PropertyType[] dependencies() {
                // Declares the same dependency on the reference object count.
                return new PropertyType[] { Y1AXIS_REFOBJ_COUNT };
              }

              @Override
              List<LineWidth> getGraphValue(Graph graph) {
                List refObjs = graph.getReferenceObjects(46);
                List<LineWidth> list = new ArrayList<LineWidth>(refObjs.size());
                for (int i = 0; i < refObjs.size(); i++) {
                  // Each object's pixel width is mapped to a LineWidth constant through
                  // LineWidth.get.
                  list.add(LineWidth.get(((ReferenceObject) refObjs.get(i)).getLineWidth()));
                }
                return list;
              }

              @Override
              void setGraphValue(Graph graph, List<LineWidth> value) {
                List refObjs = graph.getReferenceObjects(46);
                // Each entry is turned back into pixels with pixels() before it is set on the
                // matching reference object, so a null entry would throw NullPointerException.
                for (int i = 0; i < refObjs.size(); i++) {
                  ((ReferenceObject) refObjs.get(i)).setLineWidth(value.get(i).pixels());
                }
              }

              @Override
              Archiver<List<LineWidth>> archiver() {
                return archiver;
              }
            });
  }
}
