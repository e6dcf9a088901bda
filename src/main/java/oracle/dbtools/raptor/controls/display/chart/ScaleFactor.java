/*
 * Lists the number scale factors offered for chart values, each tied to a localized label and a
 * code from 0 to 5 used by the graph. get converts a code back into the enum, so each constant's
 * own code round-trips.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum ScaleFactor implements EnumProperty {

    NONE(ChartArb.getString("SCALE_FACTOR_NONE"), 0),
    THOUSANDS(ChartArb.getString("SCALE_FACTOR_THOUSANDS"), 1),
    MILLIONS(ChartArb.getString("SCALE_FACTOR_MILLIONS"), 2),
    BILLIONS(ChartArb.getString("SCALE_FACTOR_BILLIONS"), 3),
    TRILLIONS(ChartArb.getString("SCALE_FACTOR_TRILLIONS"), 4),
    QUADRILLIONS(ChartArb.getString("SCALE_FACTOR_QUADRILLIONS"), 5)

    ;

    private String nls;
    private int graphConstant;

    private ScaleFactor(String nls, int graphConstant) {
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
    public Object label() {return nls;}

    /**
     * Codes outside 1 to 5, such as -1 or 6, map to NONE, so an unknown stored value shows as no
     * scaling instead of failing.
     */
    public static ScaleFactor get(int graphConstant) {
        if (graphConstant == 5) {
            return QUADRILLIONS;
        }
        if (graphConstant == 4) {
            return TRILLIONS;
        }
        if (graphConstant == 3) {
            return BILLIONS;
        }
        if (graphConstant == 2) {
            return MILLIONS;
        }
        if (graphConstant == 1) {
            return THOUSANDS;
        }
        return NONE;
    }

}
