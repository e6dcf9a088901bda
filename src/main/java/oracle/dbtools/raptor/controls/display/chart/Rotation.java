/*
 * Enumerates the three label rotations a chart property can take. Each constant pairs a localized
 * display string with the integer degree value passed to the graph, and get maps a degree back to
 * its constant.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum Rotation implements EnumProperty {

    HORIZONTAL(ChartArb.getString("ROTATION_HORIZONTAL"), 0),
    HORIZ_90(ChartArb.getString("ROTATION_HORIZ_90"), 90),
    HORIZ_270(ChartArb.getString("ROTATION_HORIZ_270"), 270)

    ;

    private String nls;
    private int graphConstant;

    private Rotation(String nls, int graphConstant) {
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
     * Any value other than 90 or 270, such as 45 or -90, falls back to HORIZONTAL.
     */
    public static Rotation get(int graphConstant) {
        if (graphConstant == 270) {
            return HORIZ_270;
        }
        if (graphConstant == 90) {
            return HORIZ_90;
        }
        return HORIZONTAL;
    }

}
