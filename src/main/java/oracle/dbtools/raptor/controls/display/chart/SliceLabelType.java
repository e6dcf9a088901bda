/*
 * Lists what a pie slice label shows: the value, a percentage, the series label, or the series
 * label with its value. Each constant has a localized string and a graph code from 0 to 3.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum SliceLabelType implements EnumProperty {

    VALUE(ChartArb.getString("SLICE_LABEL_TYPE_VALUE"), 0),
    PERCENT_VALUE(ChartArb.getString("SLICE_LABEL_TYPE_PERCENT_VALUE"), 1),
    SERIES_LABEL(ChartArb.getString("SLICE_LABEL_TYPE_SERIES_LABEL"), 2),
    SERIES_LABEL_AND_VALUE(ChartArb.getString("SLICE_LABEL_TYPE_SERIES_LABEL_AND_VALUE"), 3),

    ;

    private String nls;
    private int graphConstant;

    private SliceLabelType(String nls, int graphConstant) {
        this.nls = nls;
        this.graphConstant = graphConstant;
    }

    public int graphConstant() {
        return graphConstant;
    }

    public String nls() {
        return nls;
    }

    @Override
    public Object label() { return nls;}

    /**
     * Reverse of graphConstant; codes other than 1 to 3, such as -1 or 9, yield VALUE, while each
     * constant's own code maps back to it.
     */
    public static SliceLabelType get(int graphConstant) {
        if (graphConstant == 3) {
            return SERIES_LABEL_AND_VALUE;
        }
        if (graphConstant == 2) {
            return SERIES_LABEL;
        }
        if (graphConstant == 1) {
            return PERCENT_VALUE;
        }
        return VALUE;
    }

}
