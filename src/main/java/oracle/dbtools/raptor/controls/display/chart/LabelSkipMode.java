package oracle.dbtools.raptor.controls.display.chart;

/**
 * Label skipping modes for axis labels, each paired with the graph's integer constant for it.
 */
public enum LabelSkipMode implements EnumProperty {
	AUTOMATIC(ChartArb.getString("LABEL_SKIP_MODE_AUTOMATIC"), 1),
	MANUAL(ChartArb.getString("LABEL_SKIP_MODE_MANUAL"), 2),
	NO_SKIP(ChartArb.getString("LABEL_SKIP_MODE_NO_SKIP"), 0);

	private String nls;
	private int graphConstant;

	LabelSkipMode(String nls, int graphConstant) {
		this.nls = nls;
		this.graphConstant = graphConstant;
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
	 * Only 0 and 2 are matched exactly. Every other value, including 1 and unknown ones, gives
	 * AUTOMATIC.
	 */
	public static LabelSkipMode get(int graphConstant) {
		if (graphConstant == 0)
			return NO_SKIP;
		if (graphConstant == 2)
			return MANUAL;
		return AUTOMATIC;
	}
}
