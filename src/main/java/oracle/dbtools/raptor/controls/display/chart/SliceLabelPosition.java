/*
 * Names the four places a pie slice label can be drawn, each carrying a localized string and a
 * graph code from 1 to 4; get turns a stored code back into a constant.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum SliceLabelPosition implements EnumProperty {

    OUTSIDE_SLICE_LINE(ChartArb.getString("SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE"), 1),
    OUTSIDE_SLICE(ChartArb.getString("SLICE_LABEL_POSITION_OUTSIDE_SLICE"), 2),
    INSIDE_SLICE(ChartArb.getString("SLICE_LABEL_POSITION_INSIDE_SLICE"), 3),
    OUTSIDE_SLICE_LINE_IF(ChartArb.getString("SLICE_LABEL_POSITION_OUTSIDE_SLICE_LINE_IF"), 4),

    ;

    private String nls;
    private int graphConstant;

    private SliceLabelPosition(String nls, int graphConstant) {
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
     * There is no code 0 here; 0, 1 and any unrecognized code all map to OUTSIDE_SLICE_LINE, so a
     * value of 7 still yields a valid position.
     */
    public static SliceLabelPosition get(int graphConstant) {
        if (graphConstant == 4) {
            return OUTSIDE_SLICE_LINE_IF;
        }
        if (graphConstant == 3) {
            return INSIDE_SLICE;
        }
        if (graphConstant == 2) {
            return OUTSIDE_SLICE;
        }
        return OUTSIDE_SLICE_LINE;
    }

}
