/*
 * Registers the X-axis chart properties into a map supplied by the caller, one definition per
 * property type. Each definition carries the set of chart types it applies to, a getter and a
 * setter that read and write the live graph object, and its own archiver instance. The definitions
 * sit in brace blocks, and each block builds one chart-type BitSet that every definition inside it
 * shares. Title, axis line and tick-label settings go through getO1Title, getO1Axis and
 * getO1TickLabel, while scale, logarithm and number-format settings go through getX1Axis. The
 * reference-object list properties name the count property as a dependency, because writing the
 * count rebuilds the objects that the lists are applied to.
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
 * The only behavior here is register, so the class keeps no state of its own, and each call builds
 * a fresh set of definition objects and archivers.
 */
class XAxisProperties extends PropertyGroup
{

  /**
   * Entries are added with put, so if the map already holds any of these keys, their earlier
   * definitions are replaced. Nothing is returned; the caller's map is the whole output, and every
   * key registered here starts with XAXIS_.
   */
  @Override
  void register( Map<PropertyType,PropertyDef> propertyDefs )
  {
    {
      // Title properties apply to every chart type except polar and radar ones. The set returned
      // by all() is changed in place by andNot, and then that one BitSet instance is handed to all
      // four title definitions.
      BitSet types = ChartType.all();
      types.andNot( ChartType.polars() );
      types.andNot( ChartType.radars() );

      // Title visibility goes straight through isVisible and setVisible on the title, with no
      // conversion in either direction.
      propertyDefs.put
        ( PropertyType.XAXIS_TITLE
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              @Override Boolean getGraphValue( Graph graph ) { return graph.getO1Title().isVisible(); }
              @Override void setGraphValue( Graph graph, Boolean visible ) { graph.getO1Title().setVisible( visible ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );

      // The title text passes through unchanged both ways, so whatever string the title holds is
      // the value that gets archived.
      propertyDefs.put
        ( PropertyType.XAXIS_TITLE_TEXT
        , new PropertyDef<String>( types )
            { private StringArchiver archiver = new StringArchiver();
              @Override String getGraphValue( Graph graph ) { return graph.getO1Title().getText(); }
              @Override void setGraphValue( Graph graph, String text ) { graph.getO1Title().setText( text ); }
              @Override Archiver<String> archiver() { return archiver; }
            }
        );

      // Alignment.get converts the title's Swing horizontal alignment constant into the enum on
      // read, and swingConstant converts it back on write. The archiver is given the enum class
      // together with its full values array.
      propertyDefs.put
        ( PropertyType.XAXIS_TITLE_ALIGNMENT
        , new PropertyDef<Alignment>( types )
            { private EnumArchiver<Alignment> archiver = new EnumArchiver<Alignment>( Alignment.class, Alignment.values() );
              @Override Alignment getGraphValue( Graph graph ) { return Alignment.get( graph.getO1Title().getHorizontalAlignment() ); }
              @Override void setGraphValue( Graph graph, Alignment alignment ) { graph.getO1Title().setHorizontalAlignment( alignment.swingConstant() ); }
              @Override Archiver<Alignment> archiver() { return archiver; }
            }
        );

      // The font definition reports FONT as its group type. retrieveValue builds a ChartFont from
      // the title's graph font object, and applyValue writes into that same object, because no
      // setter on the title is called.
      propertyDefs.put
        ( PropertyType.XAXIS_TITLE_FONT
        , new PropertyDef<ChartFont>( types )
            { private ChartFontArchiver archiver = new ChartFontArchiver();
              @Override PropertyType groupPropertyType() { return PropertyType.FONT; }
              @Override ChartFont getGraphValue( Graph graph ) { return archiver.retrieveValue( graph.getO1Title().getGraphFont() ); }
              @Override void setGraphValue( Graph graph, ChartFont font ) { archiver.applyValue( font, graph.getO1Title().getGraphFont() ); }
              @Override Archiver<ChartFont> archiver() { return archiver; }
            }
        );
    }

    {
      // Axis line color applies to every type except pies and 3D charts. Unlike the title block,
      // polar and radar charts keep it.
      BitSet types = ChartType.all();
      types.andNot( ChartType.pies() );
      types.andNot( ChartType.threeDs() );

      // FOREGROUND_COLOR is reported as the group type, so this color is tied to the foreground
      // group rather than standing on its own.
      propertyDefs.put
        ( PropertyType.XAXIS_LINE_COLOR
        , new PropertyDef<TransparentColor>( types )
           { private TransparentColorArchiver archiver = new TransparentColorArchiver();
              @Override PropertyType groupPropertyType() { return PropertyType.FOREGROUND_COLOR; }
              // A read always wraps the line color with false as the first constructor argument,
              // and a write passes only color(). That first argument therefore never reaches the
              // axis, and a value read and then written back keeps only its color.
              @Override TransparentColor getGraphValue( Graph graph ) { return new TransparentColor( false, graph.getO1Axis().getLineColor() ); }
              @Override void setGraphValue( Graph graph, TransparentColor color )  { graph.getO1Axis().setLineColor( color.color() ); }
              @Override Archiver<TransparentColor> archiver() { return archiver; }
           }
        );
    }

    {
      // Line width has the longest exclusion list in this file: pie, 3D, polar and radar charts
      // all drop out.
      BitSet types = ChartType.all();
      types.andNot( ChartType.pies() );
      types.andNot( ChartType.threeDs() );
      types.andNot( ChartType.polars() );
      types.andNot( ChartType.radars() );

      propertyDefs.put
        ( PropertyType.XAXIS_LINE_WIDTH
        , new PropertyDef<LineWidth>( types )
            { private EnumArchiver<LineWidth> archiver = new EnumArchiver<LineWidth>( LineWidth.class, LineWidth.values() );
              // LineWidth.get turns the axis's integer line width into an enum constant, and
              // pixels() turns the constant back into the integer the axis takes.
              @Override LineWidth getGraphValue( Graph graph ) { return LineWidth.get( graph.getO1Axis().getLineWidth() ); }
              @Override void setGraphValue( Graph graph, LineWidth pixels )  { graph.getO1Axis().setLineWidth( pixels.pixels() ); }
              @Override Archiver<LineWidth> archiver() { return archiver; }
            }
        );
    }

    {
      // This block works the other way round: it starts from vertical bars and adds families with
      // or. Any family not listed here, such as pies, scatters, bubbles and polars, gets no skip
      // settings. It also includes radars and 3D charts, which the title and width blocks leave
      // out.
      BitSet types = ChartType.vBars();
      types.or( ChartType.hBars() );
      types.or( ChartType.lines() );
      types.or( ChartType.areas() );
      types.or( ChartType.combinations() );
      types.or( ChartType.stocks() );
      types.or( ChartType.paretos() );
      types.or( ChartType.funnels() );
      types.or( ChartType.radars() );
      types.or( ChartType.threeDs() );

      // The skip mode is stored as an enum and converted against the tick label with
      // LabelSkipMode.get on read and graphConstant on write.
      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_SKIP_MODE
        , new PropertyDef<LabelSkipMode>( types )
            { private EnumArchiver<LabelSkipMode> archiver = new EnumArchiver<LabelSkipMode>( LabelSkipMode.class, LabelSkipMode.values() );
              @Override LabelSkipMode getGraphValue( Graph graph ) { return LabelSkipMode.get( graph.getO1TickLabel().getTickLabelSkipMode() ); }
              @Override void setGraphValue( Graph graph, LabelSkipMode mode ) { graph.getO1TickLabel().setTickLabelSkipMode( mode.graphConstant() ); }
              @Override Archiver<LabelSkipMode> archiver() { return archiver; }
            }
        );

      // The skip count is a plain integer written straight to the tick label. No range check is
      // made here, so zero or negative values reach the graph unchanged.
      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_SKIP_COUNT
        , new PropertyDef<Integer>( types )
            { private IntegerArchiver archiver = new IntegerArchiver();
              @Override Integer getGraphValue( Graph graph ) { return graph.getO1TickLabel().getTickLabelSkipCount(); }
              @Override void setGraphValue( Graph graph, Integer value ) { graph.getO1TickLabel().setTickLabelSkipCount( value ); }
              @Override Archiver<Integer> archiver() { return archiver; }
            }
        );

      // The first-skipped position works the same way as the skip count: a raw integer with no
      // bounds check in this code.
      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_SKIP_FIRST
        , new PropertyDef<Integer>( types )
            { private IntegerArchiver archiver = new IntegerArchiver();
              @Override Integer getGraphValue( Graph graph ) { return graph.getO1TickLabel().getTickLabelSkipFirst(); }
              @Override void setGraphValue( Graph graph, Integer value ) { graph.getO1TickLabel().setTickLabelSkipFirst( value ); }
              @Override Archiver<Integer> archiver() { return archiver; }
            }
        );
    }

    {
      // Auto rotation, rotation and the tick font apply to every chart type, since all() is used
      // without any subtraction.
      BitSet types = ChartType.all();

      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_AUTO_ROTATE
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              // Automatic rotation is an int on the tick label but a Boolean here. Any nonzero
              // value reads as true; writing true always stores 2 and writing false stores 0. So a
              // tick label holding 1 reads as true, and writing that value back stores 2, not 1.
              @Override Boolean getGraphValue( Graph graph ) { return graph.getO1TickLabel().getAutomaticRotation() != 0; }
              @Override void setGraphValue( Graph graph, Boolean autoRotate ) { graph.getO1TickLabel().setAutomaticRotation( autoRotate ? 2 : 0 ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_ROTATE
        , new PropertyDef<Rotation>( types )
            { private EnumArchiver<Rotation> archiver = new EnumArchiver<Rotation>( Rotation.class, Rotation.values() );
              // Rotation uses the same enum round trip as the skip mode: Rotation.get on read,
              // graphConstant on write.
              @Override Rotation getGraphValue( Graph graph ) { return Rotation.get( graph.getO1TickLabel().getTextRotation() ); }
              @Override void setGraphValue( Graph graph, Rotation rotation ) { graph.getO1TickLabel().setTextRotation( rotation.graphConstant() ); }
              @Override Archiver<Rotation> archiver() { return archiver; }
            }
        );

      // The tick label font mirrors the title font, with the same FONT group type, but it is
      // retrieved from and applied to the tick label's own graph font object.
      propertyDefs.put
        ( PropertyType.XAXIS_TICK_LABEL_FONT
        , new PropertyDef<ChartFont>( types )
            { private ChartFontArchiver archiver = new ChartFontArchiver();
              @Override PropertyType groupPropertyType() { return PropertyType.FONT; }
              @Override ChartFont getGraphValue( Graph graph ) { return archiver.retrieveValue( graph.getO1TickLabel().getGraphFont() ); }
              @Override void setGraphValue( Graph graph, ChartFont font ) { archiver.applyValue( font, graph.getO1TickLabel().getGraphFont() ); }
              @Override Archiver<ChartFont> archiver() { return archiver; }
            }
        );
    }

    {
      // Scale increment applies only to pie, scatter, bubble and polar charts, which is almost the
      // opposite of the skip block's set. It also moves from the O1 accessors to getX1Axis.
      BitSet types = ChartType.pies();
      types.or( ChartType.scatters() );
      types.or( ChartType.bubbles() );
      types.or( ChartType.polars() );

      // The automatic flag and the explicit step are separate properties. The step is read and
      // written whatever the flag says, and this code does not decide which of the two the axis
      // obeys.
      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_INCREMENT_AUTOMATIC
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              @Override Boolean getGraphValue( Graph graph ) { return graph.getX1Axis().isMajorTickStepAutomatic(); }
              @Override void setGraphValue( Graph graph, Boolean autoIncrement ) { graph.getX1Axis().setMajorTickStepAutomatic( autoIncrement ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_INCREMENT
        , new PropertyDef<Double>( types )
            { private DoubleArchiver archiver = new DoubleArchiver();
              // The step is a Double that passes through directly. No check here rules out zero or
              // negative steps.
              @Override Double getGraphValue( Graph graph ) { return graph.getX1Axis().getMajorTickStep(); }
              @Override void setGraphValue( Graph graph, Double increment ) { graph.getX1Axis().setMajorTickStep( increment ); }
              @Override Archiver<Double> archiver() { return archiver; }
            }
        );
    }

    {
      // Minimum and maximum use the same families as the increment block minus pies, and the
      // BitSet is built again rather than reused.
      BitSet types = ChartType.scatters();
      types.or( ChartType.bubbles() );
      types.or( ChartType.polars() );

      // Each bound is a pair: an auto-scaled flag and a value. The two members of a pair are read
      // and written independently of each other.
      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_MINIMUM_AUTOMATIC
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              @Override Boolean getGraphValue( Graph graph ) { return graph.getX1Axis().isAxisMinAutoScaled(); }
              @Override void setGraphValue( Graph graph, Boolean autoMinimum ) { graph.getX1Axis().setAxisMinAutoScaled( autoMinimum ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_MINIMUM
        , new PropertyDef<Double>( types )
            { private DoubleArchiver archiver = new DoubleArchiver();
              // The minimum passes straight to the axis, and this code makes no check that it lies
              // below the maximum.
              @Override Double getGraphValue( Graph graph ) { return graph.getX1Axis().getAxisMinValue(); }
              @Override void setGraphValue( Graph graph, Double minimum ) { graph.getX1Axis().setAxisMinValue( minimum ); }
              @Override Archiver<Double> archiver() { return archiver; }
            }
        );

      // The maximum's automatic flag mirrors the minimum's, reading and writing
      // isAxisMaxAutoScaled with no conversion.
      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_MAXIMUM_AUTOMATIC
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              @Override Boolean getGraphValue( Graph graph ) { return graph.getX1Axis().isAxisMaxAutoScaled(); }
              @Override void setGraphValue( Graph graph, Boolean autoMaximum ) { graph.getX1Axis().setAxisMaxAutoScaled( autoMaximum ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );


      propertyDefs.put
        ( PropertyType.XAXIS_SCALE_MAXIMUM
        , new PropertyDef<Double>( types )
            { private DoubleArchiver archiver = new DoubleArchiver();
              @Override Double getGraphValue( Graph graph ) { return graph.getX1Axis().getAxisMaxValue(); }
              @Override void setGraphValue( Graph graph, Double maximum ) { graph.getX1Axis().setAxisMaxValue( maximum ); }
              @Override Archiver<Double> archiver() { return archiver; }
            }
        );
    }

    {
      // The logarithmic settings share the scatter, bubble and polar families, in a BitSet built
      // fresh for this block.
      BitSet types = ChartType.scatters();
      types.or( ChartType.bubbles() );
      types.or( ChartType.polars() );

      propertyDefs.put
        ( PropertyType.XAXIS_LOGARITHMIC_SCALE
        , new PropertyDef<Boolean>( types )
            { private BooleanArchiver archiver = new BooleanArchiver();
              // Logarithmic scaling is a Boolean passed straight through to the X1 axis.
              @Override Boolean getGraphValue( Graph graph ) { return graph.getX1Axis().isScaledLogarithmic(); }
              @Override void setGraphValue( Graph graph, Boolean logarithmic ) { graph.getX1Axis().setScaledLogarithmic( logarithmic ); }
              @Override Archiver<Boolean> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_LOGARITHMIC_BASE
        , new PropertyDef<LogarithmicBase>( types )
            { private EnumArchiver<LogarithmicBase> archiver = new EnumArchiver<LogarithmicBase>( LogarithmicBase.class, LogarithmicBase.values() );
              // LogarithmicBase.get maps the axis's base number to an enum constant, and base()
              // maps it back. The base is stored whether or not logarithmic scaling is switched
              // on.
              @Override LogarithmicBase getGraphValue( Graph graph ) { return LogarithmicBase.get( graph.getX1Axis().getLogarithmicBase() ); }
              @Override void setGraphValue( Graph graph, LogarithmicBase logarithmicBase ) { graph.getX1Axis().setLogarithmicBase( logarithmicBase.base() ); }
              @Override Archiver<LogarithmicBase> archiver() { return archiver; }
            }
        );
    }

    {
      // Number formats use the same family set as the increment block, rebuilt here.
      BitSet types = ChartType.pies();
      types.or( ChartType.scatters() );
      types.or( ChartType.bubbles() );
      types.or( ChartType.polars() );

      propertyDefs.put
        ( PropertyType.XAXIS_NUMBER_FORMATS
        , new PropertyDef<NumberFormats>( types )
            { private NumberFormatsArchiver archiver = new NumberFormatsArchiver();
              // NUMBER_FORMATS is reported as the group type. As with the fonts, the archiver
              // reads from and writes into the object returned by getViewFormat rather than
              // calling a setter on the axis.
              @Override PropertyType groupPropertyType() { return PropertyType.NUMBER_FORMATS; }
              @Override NumberFormats getGraphValue( Graph graph ) { return archiver.retrieveValue( graph.getX1Axis().getViewFormat() ); }
              @Override void setGraphValue( Graph graph, NumberFormats value ) { archiver.applyValue( value, graph.getX1Axis().getViewFormat() ); }
              @Override Archiver<NumberFormats> archiver() { return archiver; }
            }
        );
    }

    {
      // All six reference-object properties below share this one scatter, bubble and polar BitSet.
      BitSet types = ChartType.scatters();
      types.or( ChartType.bubbles() );
      types.or( ChartType.polars() );

      // reference objects of the x axis are those with association 41
      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_COUNT
        , new PropertyDef<Integer>( types )
            { private IntegerArchiver archiver = new IntegerArchiver();
              // The count is however many association-41 objects the graph reports right now, so
              // such objects created anywhere else are counted too.
              @Override Integer getGraphValue( Graph graph ) { return graph.getReferenceObjects( 41 ).size(); }
              // Writing the count does not add or remove just the difference. It destroys every
              // association-41 object and creates count new ones, so any text, color, width, line
              // value or legend flag set earlier is lost. Going from 2 to 3, for example, leaves
              // three fresh objects, not the old two plus one. A count of zero or less creates
              // none.
              @Override void setGraphValue( Graph graph, Integer count )
                         { graph.destroyReferenceObjects( 41 );
                           for( int ii = 0; ii < count; ii++ )
                             graph.createReferenceObject().setAssociation( 41 );
                         }
              @Override Archiver<Integer> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_VISIBLE
        , new PropertyDef<List<Boolean>>( types )
            { private BooleanListArchiver archiver = new BooleanListArchiver()
                                                       { @Override void verifyValue( ChartPropertyManagerImpl manager, List<Boolean> value )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             // A list whose length differs from the count is
                                                             // handled in one of two ways. If the count is 0, the
                                                             // stored visibility list is reset to an empty list;
                                                             // otherwise an IllegalArgumentException is thrown.
                                                             // For example, count 2 with a three-entry list
                                                             // throws, while count 0 with a three-entry list
                                                             // becomes empty. A list of matching length passes
                                                             // untouched.
                                                             if( value.size() != count )
                                                               if( count == 0 )
                                                                 ((Property) manager.property( PropertyType.XAXIS_REFOBJ_VISIBLE )).set( new ArrayList<Boolean>() );
                                                               else throw new java.lang.IllegalArgumentException();
                                                           }
                                                         // The default list holds one false for each
                                                         // reference object, sized from the current count, so
                                                         // a count of 0 gives an empty list.
                                                         @Override List<Boolean> createDefaultList( ChartPropertyManagerImpl manager )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             List<Boolean> defaultList = new ArrayList<Boolean>( count );
                                                             for( int ii = 0; ii < count; ii++ )
                                                               defaultList.add( false );
                                                             return defaultList;
                                                           }
                                                       };
              // Naming the count as a dependency ties this list to the count property, since the
              // count setter rebuilds the very objects this list is written to.
              @Override PropertyType[] dependencies() { return new PropertyType[] { PropertyType.XAXIS_REFOBJ_COUNT }; }
              // One entry is read for each association-41 object, in the order getReferenceObjects
              // returns them. Every list getter and setter here uses that same order, which keeps
              // index ii pointing at the same object across visibility, text, line value, color
              // and width.
              @Override List<Boolean> getGraphValue( Graph graph ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                     List<Boolean> booleans = new ArrayList<Boolean>( refObjs.size() );
                                                                     for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                       booleans.add( refObjs.get( ii ).isDisplayedInLegend() );
                                                                     return booleans;
                                                                   }
              // The loop runs over the graph's objects, not over the list. So values must hold at
              // least as many entries as there are objects, and any extra entries are ignored.
              // Each Boolean is unboxed into setDisplayedInLegend.
              @Override void setGraphValue( Graph graph, List<Boolean> values ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                                  for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                                    refObjs.get( ii ).setDisplayedInLegend( values.get( ii ) );
                                                                                }
              @Override Archiver<List<Boolean>> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_TEXT
        , new PropertyDef<List<String>>( types )
            { private StringListArchiver archiver = new StringListArchiver()
                                                       { @Override void verifyValue( ChartPropertyManagerImpl manager, List<String> value )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             // Text follows the same length rule as visibility. A
                                                             // count of 0 resets the stored text list to empty,
                                                             // and any other mismatch throws.
                                                             if( value.size() != count )
                                                               if( count == 0 )
                                                                 ((Property) manager.property( PropertyType.XAXIS_REFOBJ_TEXT )).set( new ArrayList<String>() );
                                                               else throw new java.lang.IllegalArgumentException();
                                                           }
                                                         // The default text is an empty string for each
                                                         // object.
                                                         @Override List<String> createDefaultList( ChartPropertyManagerImpl manager )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             List<String> defaultList = new ArrayList<String>( count );
                                                             for( int ii = 0; ii < count; ii++ )
                                                               defaultList.add( "" );
                                                             return defaultList;
                                                           }
                                                       };
              @Override PropertyType[] dependencies() { return new PropertyType[] { PropertyType.XAXIS_REFOBJ_COUNT }; }
              // Texts are collected in object order, one getText per association-41 object.
              @Override List<String> getGraphValue( Graph graph ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                    List<String> strings = new ArrayList<String>( refObjs.size() );
                                                                    for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                      strings.add( refObjs.get( ii ).getText() );
                                                                    return strings;
                                                                  }
              // Each object's text is set from the entry at the same index. Entries beyond the
              // number of objects are never read.
              @Override void setGraphValue( Graph graph, List<String> values ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                                 for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                                   refObjs.get( ii ).setText( values.get( ii ) );
                                                                               }
              @Override Archiver<List<String>> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_LINE_VALUE
        , new PropertyDef<List<Double>>( types )
            { private DoubleListArchiver archiver = new DoubleListArchiver()
                                                       { @Override void verifyValue( ChartPropertyManagerImpl manager, List<Double> value )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             // Line values follow the same length rule, with the
                                                             // count read from the manager each time this check
                                                             // runs.
                                                             if( value.size() != count )
                                                               if( count == 0 )
                                                                 ((Property) manager.property( PropertyType.XAXIS_REFOBJ_LINE_VALUE )).set( new ArrayList<Double>() );
                                                               else throw new java.lang.IllegalArgumentException();
                                                           }
                                                         // Each default line value is 0.0.
                                                         @Override List<Double> createDefaultList( ChartPropertyManagerImpl manager )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             List<Double> defaultList = new ArrayList<Double>( count );
                                                             for( int ii = 0; ii < count; ii++ )
                                                               defaultList.add( 0.0 );
                                                             return defaultList;
                                                           }
                                                       };
              @Override PropertyType[] dependencies() { return new PropertyType[] { PropertyType.XAXIS_REFOBJ_COUNT }; }
              // getLineValue returns a number object, and doubleValue turns it into a plain double
              // before it is boxed into the list.
              @Override List<Double> getGraphValue( Graph graph ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                    List<Double> doubles = new ArrayList<Double>( refObjs.size() );
                                                                    for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                      doubles.add( refObjs.get( ii ).getLineValue().doubleValue() );
                                                                    return doubles;
                                                                  }
              // Each Double is handed to setLineValue by index, so the list must be at least as
              // long as the graph's current set of objects.
              @Override void setGraphValue( Graph graph, List<Double> values ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                                 for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                                   refObjs.get( ii ).setLineValue( values.get( ii ) );
                                                                               }
              @Override Archiver<List<Double>> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_COLOR
        , new PropertyDef<List<Color>>( types )
            { private ColorListArchiver archiver = new ColorListArchiver()
                                                       { @Override void verifyValue( ChartPropertyManagerImpl manager, List<Color> value )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             // Colors use the same length rule. A count of 0
                                                             // resets the stored list to empty, and any other
                                                             // mismatch throws.
                                                             if( value.size() != count )
                                                               if( count == 0 )
                                                                 ((Property) manager.property( PropertyType.XAXIS_REFOBJ_COLOR )).set( new ArrayList<Color>() );
                                                               else throw new java.lang.IllegalArgumentException();
                                                           }
                                                         // Each default color is Color.BLACK, one per object.
                                                         @Override List<Color> createDefaultList( ChartPropertyManagerImpl manager )
                                                           { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                             List<Color> defaultList = new ArrayList<Color>( count );
                                                             for( int ii = 0; ii < count; ii++ )
                                                               defaultList.add( Color.BLACK );
                                                             return defaultList;
                                                           }
                                                       };
              @Override PropertyType[] dependencies() { return new PropertyType[] { PropertyType.XAXIS_REFOBJ_COUNT }; }
              // Colors are read straight from each reference object, with no conversion.
              @Override List<Color> getGraphValue( Graph graph ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                   List<Color> colors = new ArrayList<Color>( refObjs.size() );
                                                                   for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                     colors.add( refObjs.get( ii ).getColor() );
                                                                   return colors;
                                                                 }
              // Each color is written back by index, with no conversion.
              @Override void setGraphValue( Graph graph, List<Color> values ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                                for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                                  refObjs.get( ii ).setColor( values.get( ii ) );
                                                                              }
              @Override Archiver<List<Color>> archiver() { return archiver; }
            }
        );

      propertyDefs.put
        ( PropertyType.XAXIS_REFOBJ_WIDTH
        , new PropertyDef<List<LineWidth>>( types )
            { private EnumListArchiver<LineWidth> archiver = new EnumListArchiver<LineWidth>( LineWidth.class )
                                                               { @Override void verifyValue( ChartPropertyManagerImpl manager, List<LineWidth> value )
                                                                   { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                                     // Widths follow the same length rule as the other
                                                                     // lists. A count of 0 resets the stored width list
                                                                     // to empty.
                                                                     if( value.size() != count )
                                                                       if( count == 0 )
                                                                         ((Property) manager.property( PropertyType.XAXIS_REFOBJ_WIDTH )).set( new ArrayList<LineWidth>() );
                                                                       else throw new java.lang.IllegalArgumentException();
                                                                   }
                                                                 @Override List<LineWidth> createDefaultList( ChartPropertyManagerImpl manager )
                                                                   { int count = manager.get( PropertyType.XAXIS_REFOBJ_COUNT, Integer.class );
                                                                     // The default width list repeats THINNEST once for
                                                                     // each object.
                                                                     List<LineWidth> defaultList = new ArrayList<LineWidth>( count );
                                                                     for( int ii = 0; ii < count; ii++ )
                                                                       defaultList.add( LineWidth.THINNEST );
                                                                     return defaultList;
                                                                   }
                                                                 @Override Object getDefaultItem() { return LineWidth.THINNEST; }
                                                               };
              @Override PropertyType[] dependencies() { return new PropertyType[] { PropertyType.XAXIS_REFOBJ_COUNT }; }
              // Each width goes through LineWidth.get on read, the same mapping the axis line
              // width uses.
              @Override List<LineWidth> getGraphValue( Graph graph ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                       List<LineWidth> lineWidths = new ArrayList<LineWidth>( refObjs.size() );
                                                                       for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                         lineWidths.add( LineWidth.get( refObjs.get( ii ).getLineWidth() ) );
                                                                       return lineWidths;
                                                                     }
              // On write, pixels() turns each enum entry back into the integer width the reference
              // object takes.
              @Override void setGraphValue( Graph graph, List<LineWidth> values ) { List<ReferenceObject> refObjs = graph.getReferenceObjects( 41 );
                                                                                    for( int ii = 0; ii < refObjs.size(); ii++ )
                                                                                      refObjs.get( ii ).setLineWidth( values.get( ii ).pixels() );
                                                                                  }
              @Override Archiver<List<LineWidth>> archiver() { return archiver; }
            }
        );
    }
  }
}
