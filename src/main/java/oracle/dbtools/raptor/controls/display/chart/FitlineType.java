/*
 * Lists the fit-line choices, each pairing a localized label with the integer the graph uses for
 * it; get maps such an integer back to its constant.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum FitlineType implements EnumProperty {
    NONE(
            ChartArb.getString("FITLINE_TYPE_NONE"),
            0 ),
    LINEAR(
            ChartArb.getString("FITLINE_TYPE_LINEAR"),
            1 ),
    LOGARITHMIC(
            ChartArb.getString("FITLINE_TYPE_LOGARITHMIC"),
            5 ),
    EXPONENTIAL(
            ChartArb.getString("FITLINE_TYPE_EXPONENTIAL"),
            8 );

    private String nls;
    private int graphConstant;

    private FitlineType( String nls, int graphConstant )
    {
        this.nls = nls;
        this.graphConstant = graphConstant;
    }

    public int graphConstant()
    {
        return graphConstant;
    }

    public String nls()
    {
        return nls;
    }

    /**
     * Returns the same localized string that nls returns.
     */
    public Object label()
    {
        return nls;
    }

    /**
     * Any integer other than 1, 5 or 8 falls through to NONE, so get(5) returns LOGARITHMIC while
     * get(3) or get(0) returns NONE.
     */
    public static FitlineType get( int graphConstant )
    {
        if( graphConstant == 8 )
        {
            return EXPONENTIAL;
        }
        if( graphConstant == 5 )
        {
            return LOGARITHMIC;
        }
        if( graphConstant == 1 )
        {
            return LINEAR;
        }
        return NONE;
    }
};
