/*
 * Draws a gauge for cell text of the form SQLDEV:GAUGE:min:max:threshold1:threshold2:metric and
 * returns null for any other text. For example, SQLDEV:GAUGE:0:100:50:80:72 parses to minimum 0,
 * maximum 100, thresholds 50 and 80, and metric 72. 72 is above 65 but not above 90, so the
 * threshold fill becomes yellow. One Gauge is created lazily per renderer and reused for every
 * cell.
 */
package oracle.dbtools.raptor.controls.cellrenderers;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.Messages;
import oracle.dss.gauge.Gauge;

public class GaugeTableCellRenderer implements TableCellRenderer {
	/**
	 * Metric cut-offs: above RED the fill is red, above YELLOW it is yellow, otherwise green.
	 */
	private Double RED = 90d;
	private Double YELLOW = 65d;
	private Gauge _gauge ;

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		// The text must begin with the prefix; a match elsewhere in the string does not count.
		if (value.toString().indexOf("SQLDEV:") != 0) {
			return null;
		}
		// StringTokenizer merges adjacent colons, so an empty field lowers the count and the text
		// is rejected.
		StringTokenizer tokens = new StringTokenizer(value.toString(), ":");
		if (tokens.countTokens() != 7) {
			return null;
		} else {
			if (!tokens.nextToken().equals("SQLDEV")) {
				return null;
			}   
			if (!tokens.nextToken().equals("GAUGE")) {
				return null;
			}
		}
		// Returning the same component for every cell relies on JTable painting one renderer
		// component at a time.
		if (_gauge == null) { 
			_gauge = new Gauge();
		}

		// unparsable values stay 0
		Double DST_METRIC = 0d;
		Double DST_MINIMUM = 0d;
		Double DST_MAXIMUM = 0d;
		Double DST_THRSLD_1 = 0d;
		Double DST_THRSLD_2 = 0d;

		// Parsing follows the default locale's number format, and parse reads only the leading
		// number of a field.
		NumberFormat formatter = NumberFormat.getNumberInstance();

		try {
			// Fields are read in text order: minimum, maximum, both thresholds, and the metric
			// last.
			DST_MINIMUM = formatter.parse(tokens.nextToken()).doubleValue();
		} catch (ParseException e) {
		}
		try {
			DST_MAXIMUM = formatter.parse(tokens.nextToken()).doubleValue();

		} catch (ParseException e) {
		}
		try {
			DST_THRSLD_1 = formatter.parse(tokens.nextToken()).doubleValue();

		} catch (ParseException e) {
		}
		try {
			DST_THRSLD_2 = formatter.parse(tokens.nextToken()).doubleValue();
		} catch (ParseException e) {
		}
		try {
			DST_METRIC = formatter.parse(tokens.nextToken()).doubleValue();
		} catch (ParseException e) {
		}

		Object[] dataTitle = { Messages.getString("GaugeTableCellRenderer.4")};
		// The grid rows put the metric first, ahead of the bounds and thresholds, matching the
		// order of pointTitle.
		Object[][] data = { { DST_METRIC }, { DST_MINIMUM }, { DST_MAXIMUM }, { DST_THRSLD_1 },
				{ DST_THRSLD_2 } };

		Object[] seriesTitle = { Messages.getString("GaugeTableCellRenderer.5"),
				Messages.getString("GaugeTableCellRenderer.6"),
				Messages.getString("GaugeTableCellRenderer.7"),
				Messages.getString("GaugeTableCellRenderer.8"),
				Messages.getString("GaugeTableCellRenderer.9") };
		Object[] pointTitle = { "DST_METRIC", "DST_MINIMUM", "DST_MAXIMUM", "DST_THRESHOLD", "DST_THRESHOLD" };

		_gauge.setGridData(pointTitle, seriesTitle , dataTitle, data);
		// The tooltip shows the parsed metric, for example 72.0 for the sample text.
		_gauge.setToolTipText(Double.toString(DST_METRIC));
		_gauge.getTopLabel().setPosition(0);
		_gauge.getBottomLabel().setPosition(0);
		_gauge.getMetricLabel().setPosition(0);
		_gauge.getTickLabel().setContent(0);
		_gauge.getTickMark().setContent(0);

		_gauge.getIndicator().setBarFillColor(Color.BLACK);
		_gauge.getGaugeBackground().getSFX().setFillType(1);
		_gauge.getCommonGauge().setGaugeSetAlignment(0);

		// Both comparisons are strict, so a metric of exactly 90 is yellow and exactly 65 is
		// green.
		if (DST_METRIC > RED) {
			_gauge.getThreshold().setFillColor(2, Color.RED);
		} else if (DST_METRIC > YELLOW) {
			_gauge.getThreshold().setFillColor(2, Color.YELLOW);
		} else {
			_gauge.getThreshold().setFillColor(2, Color.GREEN);
		}
		_gauge.setGaugeType(1);

		return _gauge;
	}

}
