/*
 * Lays out four checkboxes, each bound to one plot datatip property: the text, the value, the
 * cumulative value and the percent, with labels taken from the resource strings.
 */
package oracle.dbtools.raptor.controls.display.chart;

@SuppressWarnings("serial")
class DatatipsPropertyPanel extends AbstractPropertyPanel {

	DatatipsPropertyPanel(ChartPropertyManager manager) {
		super(manager, 4);

		addCheckBox(PropertyType.PLOT_DATATIPS_TEXT, 0, 0, 0, Align.LEFT,
				ChartArb.getString("DATATIPS_TEXT_LABEL"));

		addCheckBox(PropertyType.PLOT_DATATIPS_VALUE, 0, 1, 1, Align.LEFT,
				ChartArb.getString("DATATIPS_VALUE_LABEL"));

		addCheckBox(PropertyType.PLOT_DATATIPS_CUMULATIVE_VALUE, 0, 2, 2,
				Align.LEFT,
				ChartArb.getString("DATATIPS_CUMULATIVE_VALUE_LABEL"));

		addCheckBox(PropertyType.PLOT_DATATIPS_PERCENT, 0, 3, 3, Align.LEFT,
				ChartArb.getString("DATATIPS_PERCENT_LABEL"));
	}
}
