package oracle.dbtools.raptor.controls.display.chart;

/**
 * Legend positions with the graph's position constants. A negative constant stands for automatic
 * placement, so AUTOMATIC has no real position. LEFT is 3 and RIGHT is 2, not in declaration
 * order.
 */
public enum LegendLocation implements EnumProperty {
	AUTOMATIC(ChartArb.getString("AUTOMATIC_LABEL"), -1),
	TOP(ChartArb.getString("TOP_LABEL"), 0),
	BOTTOM(ChartArb.getString("BOTTOM_LABEL"), 1),
	LEFT(ChartArb.getString("LEFT_LABEL"), 3),
	RIGHT(ChartArb.getString("RIGHT_LABEL"), 2);

	private int graphConstant;
	private String nls;

	LegendLocation(String nls, int graphConstant) {
		this.graphConstant = graphConstant;
		this.nls = nls;
	}

	public boolean automatic() {
		return graphConstant < 0;
	}

	public int graphConstant() {
		return graphConstant;
	}

	public String nls() {
		return nls;
	}

	public Object label() {
		return nls;
	}

	/**
	 * Any negative value gives AUTOMATIC. Values 0 to 3 give a fixed side, and anything else
	 * returns null.
	 */
	public static LegendLocation get(int graphConstant) {
		if (graphConstant < 0)
			return AUTOMATIC;
		if (graphConstant == 0)
			return TOP;
		if (graphConstant == 1)
			return BOTTOM;
		if (graphConstant == 3)
			return LEFT;
		if (graphConstant == 2)
			return RIGHT;
		return null;
	}
}
