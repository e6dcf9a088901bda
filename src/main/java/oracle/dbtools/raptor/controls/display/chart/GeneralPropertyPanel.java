/*
 * Builds the "general" tab of the chart property editor: a chart type combo, then style, default
 * grid and default color sub-panels, then default font and number-format buttons. Each section
 * after the type row is preceded by a divider.
 */
package oracle.dbtools.raptor.controls.display.chart;

class GeneralPropertyPanel extends AbstractPropertyPanel {

    GeneralPropertyPanel(ChartPropertyManager manager) {
        super(manager, 4);

        // The row counter goes up after each item, so dividers take rows of their own. The type is
        // on row 0, the style panel on row 2, grid on 4, colors on 6, the font button on 8 and
        // number formats on 9.
        int row = 0;
			addLabel(PropertyType.TYPE, row, 0, 0, ChartArb.getString("CHART_TYPE_LABEL"));
			addComboBox(PropertyType.TYPE, row++, 1, 3, Align.LEFT, ChartType.values());

		addDivider(row++);
		    addPanel(new StylePanel(manager), row++, 0, 3, ChartArb.getString("STYLE_LABEL"));

		addDivider(row++);
			addPanel(new DefaultGridPanel(manager), row++, 0, 3, ChartArb.getString("DEFAULT_GRID_LABEL"));

		addDivider(row++);
			addPanel(new DefaultColorsPanel(manager), row++, 0, 3, ChartArb.getString("DEFAULT_COLORS_LABEL"));

		addDivider(row++);
		addButton(PropertyType.FONT, row++, 0, 3, Align.LEFT, ChartArb.getString("DEFAULT_FONT_BUTTON_LABEL"), new FontPanel());

		addButton(PropertyType.NUMBER_FORMATS, row++, 0, 3, Align.LEFT, ChartArb.getString("DEFAULT_NUMBER_FORMATS_BUTTON_LABEL"), new NumberFormatsPanel());
    }
}
