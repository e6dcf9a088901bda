/*
 * Enumerates the selectable chart types, pairing each with a display label and an integer graph
 * type code that is handed to the graph component. Each constant's ordinal is its bit index in
 * BitSets of allowed types. Constants are declared in contiguous category groups, and the
 * first/last accessors give each group's inclusive ordinal bounds, which the set builders turn
 * into BitSets sized to numTypes. stacked and dualYs instead list their members one by one,
 * because those members are spread across groups. get maps a graph type code back to a constant
 * through a lookup table built on first use.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.HashMap;

/**
 * An enumeration of all possible chart types.  The chart types are divided
 * into categories based on orientation (vertial bars, horizontal bars, etc.).
 */
public enum ChartType implements EnumProperty
{
    /**
     * Declaration order matters: ordinals run 0 to 55 in this order, the first/last accessors
     * assume each category occupies one contiguous run, and numTypes assumes THREED_SURFACE comes
     * last. A new constant must therefore go inside its group's run, and the bounds must move if
     * it becomes a new end.
     */
    BAR_VERT_CLUST          ( ChartArb.getString( "CHART_TYPE_BAR_VERT_CLUST" )          , 17 ),
    BAR_VERT_CLUST2Y        ( ChartArb.getString( "CHART_TYPE_BAR_VERT_CLUST2Y" )        , 19 ),
    BAR_VERT_CLUST_SPLIT2Y  ( ChartArb.getString( "CHART_TYPE_BAR_VERT_CLUST_SPLIT2Y" )  , 21 ),
    BAR_VERT_PERCENT        ( ChartArb.getString( "CHART_TYPE_BAR_VERT_PERCENT" )        , 23 ),
    BAR_VERT_STACK          ( ChartArb.getString( "CHART_TYPE_BAR_VERT_STACK" )          , 18 ),
    BAR_VERT_STACK2Y        ( ChartArb.getString( "CHART_TYPE_BAR_VERT_STACK2Y" )        , 20 ),
    BAR_VERT_STACK_SPLIT2Y  ( ChartArb.getString( "CHART_TYPE_BAR_VERT_STACK_SPLIT2Y" )  , 22 ),
    /**
     * Last vertical bar, at ordinal 7, so vBars covers ordinals 0 through 7. Its graph type code
     * is out of sequence with its neighbours, which does not matter because ranges use ordinals,
     * not codes.
     */
    BAR_VERT_FLOAT_STACK    ( ChartArb.getString( "CHART_TYPE_BAR_VERT_FLOAT_STACK")   , 95 ),

    BAR_HORIZ_CLUST         ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_CLUST" )         , 24 ),
    BAR_HORIZ_CLUST_2Y      ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_CLUST_2Y" )      , 26 ),
    BAR_HORIZ_CLUST_SPLIT2Y ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_CLUST_SPLIT2Y" ) , 28 ),
    BAR_HORIZ_PERCENT       ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_PERCENT" )       , 30 ),
    BAR_HORIZ_STACK         ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_STACK" )         , 25 ),
    BAR_HORIZ_STACK_2Y      ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_STACK_2Y" )      , 27 ),
    BAR_HORIZ_STACK_SPLIT2Y ( ChartArb.getString( "CHART_TYPE_BAR_HORIZ_STACK_SPLIT2Y" ) , 29 ),

    PIE                     ( ChartArb.getString( "CHART_TYPE_PIE" )                     , 55 ),
    PIE_MULTI               ( ChartArb.getString( "CHART_TYPE_PIE_MULTI" )               , 57 ),
    PIE_BAR                 ( ChartArb.getString( "CHART_TYPE_PIE_BAR" )                 , 93 ),
    RING                    ( ChartArb.getString( "CHART_TYPE_RING" )                    , 56 ),
    RING_MULTI              ( ChartArb.getString( "CHART_TYPE_RING_MULTI" )              , 58 ),
    RING_BAR                ( ChartArb.getString( "CHART_TYPE_RING_BAR" )                , 94 ),

    LINE_VERT_ABS           ( ChartArb.getString( "CHART_TYPE_LINE_VERT_ABS" )           , 41 ),
    LINE_VERT_ABS_2Y        ( ChartArb.getString( "CHART_TYPE_LINE_VERT_ABS_2Y" )        , 43 ),
    LINE_VERT_ABS_SPLIT2Y   ( ChartArb.getString( "CHART_TYPE_LINE_VERT_ABS_SPLIT2Y" )   , 45 ),
    LINE_VERT_PERCENT       ( ChartArb.getString( "CHART_TYPE_LINE_VERT_PERCENT" )       , 47 ),
    LINE_VERT_STACK         ( ChartArb.getString( "CHART_TYPE_LINE_VERT_STACK" )         , 42 ),
    LINE_VERT_STACK_2Y      ( ChartArb.getString( "CHART_TYPE_LINE_VERT_STACK_2Y" )      , 44 ),
    LINE_VERT_STACK_SPLIT2Y ( ChartArb.getString( "CHART_TYPE_LINE_VERT_STACK_SPLIT2Y" ) , 46 ),

    AREA_VERT_ABS           ( ChartArb.getString( "CHART_TYPE_AREA_VERT_ABS" )           , 31 ),
    AREA_VERT_STACK         ( ChartArb.getString( "CHART_TYPE_AREA_VERT_STACK" )         , 32 ),
    AREA_VERT_PERCENT       ( ChartArb.getString( "CHART_TYPE_AREA_VERT_PERCENT" )       , 35 ),
    AREA_VERT_ABS_SPLIT2Y   ( ChartArb.getString( "CHART_TYPE_AREA_VERT_ABS_SPLIT2Y" )   , 33 ),
    AREA_VERT_STACK_SPLIT2Y ( ChartArb.getString( "CHART_TYPE_AREA_VERT_STACK_SPLIT2Y" ) , 34 ),

    COMBINATION_VERT_ABS    ( ChartArb.getString( "CHART_TYPE_COMBINATION_VERT_ABS" )    , 97 ),
    COMBINATION_VERT_ABS_2Y ( ChartArb.getString( "CHART_TYPE_COMBINATION_VERT_ABS_2Y" ) , 98 ),

    SCATTER                 ( ChartArb.getString( "CHART_TYPE_SCATTER" )                 , 61 ),
    SCATTER_2Y              ( ChartArb.getString( "CHART_TYPE_SCATTER_2Y" )              , 62 ),

    BUBBLE                  ( ChartArb.getString( "CHART_TYPE_BUBBLE" )                  , 89 ),
    BUBBLE_2Y               ( ChartArb.getString( "CHART_TYPE_BUBBLE_2Y" )               , 91 ),

    STOCK_HLC               ( ChartArb.getString( "CHART_TYPE_STOCK_HLC" )               , 76 ),
    STOCK_OHLC              ( ChartArb.getString( "CHART_TYPE_STOCK_OHLC" )              , 79 ),
    STOCK_HLC_VOLUME        ( ChartArb.getString( "CHART_TYPE_STOCK_HLC_VOLUME" )        , 88 ),
    STOCK_OHLC_VOLUME       ( ChartArb.getString( "CHART_TYPE_STOCK_OHLC_VOLUME" )       , 83 ),
    STOCK_OC_CANDLE         ( ChartArb.getString( "CHART_TYPE_STOCK_OC_CANDLE" )         , 72 ),
    STOCK_OHLC_CANDLE       ( ChartArb.getString( "CHART_TYPE_STOCK_OHLC_CANDLE" )       , 70 ),
    STOCK_OC_CANDLE_VOLUME  ( ChartArb.getString( "CHART_TYPE_STOCK_OC_CANDLE_VOLUME" )  , 84 ),
    STOCK_OHLC_CANDLE_VOLUME( ChartArb.getString( "CHART_TYPE_STOCK_OHLC_CANDLE_VOLUME" ), 71 ),

    POLAR                   ( ChartArb.getString( "CHART_TYPE_POLAR" )                   , 65 ),

    RADAR                   ( ChartArb.getString( "CHART_TYPE_RADAR" )                   , 67 ),

    PARETO                  ( ChartArb.getString( "CHART_TYPE_PARETO" )                  , 96 ),

    FUNNEL                  ( ChartArb.getString( "CHART_TYPE_FUNNEL" )                  , 100 ),

    /**
     * The 3D group ends the enum; THREED_SURFACE at ordinal 55 fixes numTypes at 56.
     */
    THREED_BAR              ( ChartArb.getString( "CHART_TYPE_THREED_BAR" )              , 0 ),
    THREED_CUBE             ( ChartArb.getString( "CHART_TYPE_THREED_CUBE" )             , 4 ),
    THREED_AREA             ( ChartArb.getString( "CHART_TYPE_THREED_AREA" )             , 6 ),
    THREED_RIBBON           ( ChartArb.getString( "CHART_TYPE_THREED_RIBBON" )           , 7 ),
    THREED_SURFACE          ( ChartArb.getString( "CHART_TYPE_THREED_SURFACE" )          , 12 ),

    ;

    /**
     * Code passed to the graph component. get relies on these codes being distinct, as they are
     * across all 56 constants; a repeated code would make the later constant win in the lookup
     * table.
     */
    private int     graphType;
    /**
     * Display label, evaluated once when the enum class is initialised and returned by both nls
     * and label.
     */
    private String  nls;

    private ChartType (String label, int newType)
    {
        graphType = newType;
        nls = label;
    }
    
    /**
     * The index of this type in ChartType BitSets.
     * @return enum ordinal
     */

    public int typeNo()
    {
        // The ordinal doubles as the bit index, so any BitSet of types is tied to the current
        // declaration order.
        return ordinal();
    }
    
    /**
     * @return the ADT chart type associated with this chart type
     */
    
    public int graphType ()
    {
        return graphType;
    }

    /**
     * @return The string to display as the name of this chart type
     * This returns the NLS string for the name.
     */
    
    public String nls()
    {
        return nls;
    }

    @Override
    public Object label ()
    {
        // Satisfies EnumProperty by exposing the label string as the display value.
        return nls();
    }
    
    /**
     * Test whether this chart type is enabled in the passed-in BitSet
     * @param bs BitSet of ChartTypes
     * @return true if this chart type is enabled, false otherwise
     */
     
    public boolean isInSet (BitSet bs)
    {
        // BitSet.get returns false for an index past the set's end, so a shorter set reports later
        // types as disabled. A null set throws NullPointerException.
        return bs.get( typeNo() );
    }
    
    /**
     * One past the last ordinal (55 + 1 = 56). It is the initial size of every BitSet built here
     * and the exclusive end used in all.
     */
    public static int numTypes ()           { return THREED_SURFACE.ordinal() + 1; }
    /**
     * Each first/last pair gives the inclusive ordinal bounds of one category, e.g. horizontal
     * bars run 8 to 14 and stocks 39 to 46.
     */
    public static int firstVBar ()          { return BAR_VERT_CLUST.ordinal(); }
    public static int lastVBar ()           { return BAR_VERT_FLOAT_STACK.ordinal(); }
    public static int firstHBar ()          { return BAR_HORIZ_CLUST.ordinal(); }
    public static int lastHBar ()           { return BAR_HORIZ_STACK_SPLIT2Y.ordinal(); }
    public static int firstPie ()           { return PIE.ordinal(); }
    public static int lastPie ()            { return RING_BAR.ordinal(); }
    public static int firstLine ()          { return LINE_VERT_ABS.ordinal(); }
    public static int lastLine ()           { return LINE_VERT_STACK_SPLIT2Y.ordinal(); }
    public static int firstArea ()          { return AREA_VERT_ABS.ordinal(); }
    public static int lastArea ()           { return AREA_VERT_STACK_SPLIT2Y.ordinal(); }
    public static int firstCombination ()   { return COMBINATION_VERT_ABS.ordinal(); }
    public static int lastCombination ()    { return COMBINATION_VERT_ABS_2Y.ordinal(); }
    public static int firstScatter ()       { return SCATTER.ordinal(); }
    public static int lastScatter ()        { return SCATTER_2Y.ordinal(); }
    public static int firstBubble ()        { return BUBBLE.ordinal(); }
    public static int lastBubble ()         { return BUBBLE_2Y.ordinal(); }
    public static int firstStock ()         { return STOCK_HLC.ordinal(); }
    public static int lastStock ()          { return STOCK_OHLC_CANDLE_VOLUME.ordinal(); }
    /**
     * Single-member categories return the same ordinal for first and last, e.g. POLAR at 47, so
     * their set holds exactly one bit.
     */
    public static int firstPolar ()         { return POLAR.ordinal(); }
    public static int lastPolar ()          { return POLAR.ordinal(); }
    public static int firstRadar ()         { return RADAR.ordinal(); }
    public static int lastRadar ()          { return RADAR.ordinal(); }
    public static int firstPareto ()        { return PARETO.ordinal(); }
    public static int lastPareto ()         { return PARETO.ordinal(); }
    public static int firstFunnel ()         { return FUNNEL.ordinal(); }
    public static int lastFunnel ()          { return FUNNEL.ordinal(); }
    public static int firstThreeD ()        { return THREED_BAR.ordinal(); }
    public static int lastThreeD ()         { return THREED_SURFACE.ordinal(); }
    
    /**
     * @return a BitSet with all ChartType values set
     */
     
    public static BitSet all ()
    {
        // Sets bits 0 through 55; the end argument of BitSet.set is exclusive, so bit 56 stays
        // clear.
        BitSet rv = new BitSet( numTypes() );
        rv.set( 0, numTypes() );
        return rv;
    }
    
    /**
     * @return an empty BitSet
     */
     
    public static BitSet none ()
    {
        // The size argument only reserves room; no bit is set.
        return new BitSet( numTypes() );
    }

    /**
     * @return a BitSet with all vertical bar values set
     */
     
    public static BitSet vBars ()
    {
        BitSet rv = new BitSet( numTypes() );
        // Adds one because BitSet.set excludes its end: set(0, 8) turns on ordinals 0 to 7, the
        // eight vertical bar types. Every category builder below follows the same pattern.
        rv.set( firstVBar(), lastVBar() + 1 );
        return rv;
    }

    public static BitSet hBars ()
    {
        BitSet rv = new BitSet( numTypes() );
        // set(8, 15) turns on ordinals 8 through 14, the seven horizontal bar types.
        rv.set( firstHBar(), lastHBar() + 1 );
        return rv;
    }

    public static BitSet pies ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstPie(), lastPie() + 1 );
        return rv;
    }

    public static BitSet lines ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstLine(), lastLine() + 1 );
        return rv;
    }

    public static BitSet areas ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstArea(), lastArea() + 1 );
        return rv;
    }

    public static BitSet combinations ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstCombination(), lastCombination() + 1 );
        return rv;
    }

    public static BitSet scatters ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstScatter(), lastScatter() + 1 );
        return rv;
    }

    public static BitSet bubbles ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstBubble(), lastBubble() + 1 );
        return rv;
    }

    public static BitSet stocks ()
    {
        BitSet rv = new BitSet( numTypes() );
        // set(39, 47) turns on ordinals 39 through 46, all eight stock types including the candle
        // and volume variants.
        rv.set( firstStock(), lastStock() + 1 );
        return rv;
    }

    public static BitSet polars ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstPolar(), lastPolar() + 1 );
        return rv;
    }

    public static BitSet radars ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstRadar(), lastRadar() + 1 );
        return rv;
    }

    public static BitSet paretos ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstPareto(), lastPareto() + 1 );
        return rv;
    }

    public static BitSet funnels ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstFunnel(), lastFunnel() + 1 );
        return rv;
    }

    public static BitSet threeDs ()
    {
        BitSet rv = new BitSet( numTypes() );
        rv.set( firstThreeD(), lastThreeD() + 1 );
        return rv;
    }

    /**
     * @return a BitSet with all stacked values set
     */
     
    public static BitSet stacked ()
    {
        // Members are listed one by one because stacked types are scattered across the bar, line
        // and area groups. The twelve bits leave out the percent variants, and a new stacked
        // constant is not included unless it is added here.
        BitSet rv = new BitSet( numTypes() );
        rv.set( BAR_VERT_STACK.ordinal() );
        rv.set( BAR_VERT_STACK2Y.ordinal() );
        rv.set( BAR_VERT_STACK_SPLIT2Y.ordinal() );
        rv.set( BAR_VERT_FLOAT_STACK.ordinal() );
        rv.set( BAR_HORIZ_STACK.ordinal() );
        rv.set( BAR_HORIZ_STACK_2Y.ordinal() );
        rv.set( BAR_HORIZ_STACK_SPLIT2Y.ordinal() );
        rv.set( LINE_VERT_STACK.ordinal() );
        rv.set( LINE_VERT_STACK_2Y.ordinal() );
        rv.set( LINE_VERT_STACK_SPLIT2Y.ordinal() );
        rv.set( AREA_VERT_STACK.ordinal() );
        rv.set( AREA_VERT_STACK_SPLIT2Y.ordinal() );
        return rv;
    }

    /**
     * @return a BitSet with all type that allow dual Ys
     */
     
    public static BitSet dualYs ()
    {
        // Same explicit style as stacked: seventeen bits drawn from the bar, line, area,
        // combination, scatter and bubble groups, covering both 2Y and SPLIT2Y variants. The area
        // group contributes only its split variants because it has no plain 2Y constants.
        BitSet rv = new BitSet( numTypes() );

        rv.set( BAR_VERT_CLUST2Y.ordinal() );
        rv.set( BAR_VERT_CLUST_SPLIT2Y.ordinal() );
        rv.set( BAR_VERT_STACK2Y.ordinal() );
        rv.set( BAR_VERT_STACK_SPLIT2Y.ordinal() );
        
        rv.set( BAR_HORIZ_CLUST_2Y.ordinal() );
        rv.set( BAR_HORIZ_CLUST_SPLIT2Y.ordinal() );
        rv.set( BAR_HORIZ_STACK_2Y.ordinal() );
        rv.set( BAR_HORIZ_STACK_SPLIT2Y.ordinal() );
        
        rv.set( LINE_VERT_ABS_2Y.ordinal() );
        rv.set( LINE_VERT_ABS_SPLIT2Y.ordinal() );
        rv.set( LINE_VERT_STACK_2Y.ordinal() );
        rv.set( LINE_VERT_STACK_SPLIT2Y.ordinal() );
        
        rv.set( AREA_VERT_ABS_SPLIT2Y.ordinal() );
        rv.set( AREA_VERT_STACK_SPLIT2Y.ordinal() );
        
        rv.set( COMBINATION_VERT_ABS_2Y.ordinal() );

        rv.set( SCATTER_2Y.ordinal() );
        rv.set( BUBBLE_2Y.ordinal() );
        
        return rv;
    }

    /**
     * Maps a graph type code to its constant; it stays null until the first get call fills it.
     */
    private static HashMap<Integer, ChartType> graphTypeLookup = null;

    /**
     * Returns the corresponding ChartType for a ADT graph type value.
     * @param graphType The ADT graph type value
     * @return The corresponding ChartType
     */
    public static ChartType get(int graphType)
    {
        // Built on the first call from values(), so the map holds one entry per constant.
        if (graphTypeLookup == null)
        {
            graphTypeLookup = new HashMap<Integer, ChartType>();
            for (ChartType type : ChartType.values())
            {
                graphTypeLookup.put(type.graphType(), type);
            }
        }
        // HashMap.get yields null for a code that no constant uses (e.g. get(1) returns null), so
        // callers must handle a null result.
        return graphTypeLookup.get(graphType);
    }
}
