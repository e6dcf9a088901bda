package oracle.dbtools.raptor.controls.display.chart;

/**
 * Lists the selectable graph kinds, each with a localized label and the integer constant the graph
 * uses for it.
 */
public enum GraphType implements EnumProperty {
	BAR(ChartArb.getString("GRAPH_TYPE_BAR"), 1),
	AREA(ChartArb.getString("GRAPH_TYPE_AREA"), 3),
	LINE(ChartArb.getString("GRAPH_TYPE_LINE"), 2),
	SMOOTH_LINE(ChartArb.getString("GRAPH_TYPE_SMOOTH_LINE"), 4),
	STEPPED_LINE(ChartArb.getString("GRAPH_TYPE_STEPPED_LINE"), 5),
	CENTERED_STEPPED_LINE(ChartArb.getString("GRAPH_TYPE_CENTERED_STEPPED_LINE"), 6);

	private String nls;
	private int graphConstant;

	GraphType(String nls, int graphConstant) {
		this.nls = nls;
		this.graphConstant = graphConstant;
	}

	public int graphConstant() {
		return graphConstant;
	}

	public String nls() {
		return nls;
	}

	/**
	 * Returns the same localized string as nls(), so lists of these values show that text.
	 */
	public Object label() {
		return nls;
	}

	/**
	 * Maps a graph constant back to an entry. Any value besides 2 through 6, including 1 and
	 * unknown values, gives BAR, so the result is never null.
	 */
	public static GraphType get(int graphConstant) {
		if (graphConstant == 6)
			return CENTERED_STEPPED_LINE;
		if (graphConstant == 5)
			return STEPPED_LINE;
		if (graphConstant == 4)
			return SMOOTH_LINE;
		if (graphConstant == 2)
			return LINE;
		if (graphConstant == 3)
			return AREA;
		return BAR;
	}
}
