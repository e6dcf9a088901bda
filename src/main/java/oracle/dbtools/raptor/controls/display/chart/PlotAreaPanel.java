/*
 * Builds the plot-area settings page of the chart property editor. It places the border and
 * background colour buttons, four grid sub-panels, the data label and datatip sub-panels, and a
 * series options table, with dividers between the groups. Every caption is looked up through
 * ChartArb. Each control is bound to the PropertyType that the shared ChartPropertyManager tracks
 * for it.
 */
package oracle.dbtools.raptor.controls.display.chart;

@SuppressWarnings("serial")
class PlotAreaPanel extends AbstractPropertyPanel {
    PlotAreaPanel(ChartPropertyManager manager) {
        super(manager, 4);
        addLabel(PropertyType.PLOT_BORDER_COLOR, 0, 0, 0, ChartArb.getString("COLORS_LABEL"));
        // Both colour buttons open a TransparentColorPanel built with true. The border button
        // reuses PLOT_BORDER_COLOR, the same type as the colours label beside it.
        addButton(PropertyType.PLOT_BORDER_COLOR, 0, 1, 1, Align.LEFT, ChartArb.getString("BORDER_BUTTON_LABEL"), new TransparentColorPanel(true));
        addButton(PropertyType.PLOT_BACKGROUND_COLOR, 0, 2, 2, Align.RIGHT, ChartArb.getString("BACKGROUND_BUTTON_LABEL"), new TransparentColorPanel(true));
        addDivider(1);
        addPanel(new GridPropertyPanel(manager, PropertyType.PLOT_HGRID, PropertyType.PLOT_HGRID_COLOR, PropertyType.PLOT_HGRID_WIDTH), 2, 0, 3, ChartArb.getString("HGRID_LABEL"));
        addPanel(new GridPropertyPanel(manager, PropertyType.PLOT_VGRID, PropertyType.PLOT_VGRID_COLOR, PropertyType.PLOT_VGRID_WIDTH), 3, 0, 3, ChartArb.getString("VGRID_LABEL"));
        // Unlike the horizontal, vertical and R grid panels, this one passes null instead of a
        // width property type. Its second argument, 2, is the same as the horizontal grid panel's.
        addPanel(new GridPropertyPanel(manager, PropertyType.PLOT_CGRID, PropertyType.PLOT_CGRID_COLOR, null), 2, 0, 3, ChartArb.getString("CGRID_LABEL"));
        addPanel(new GridPropertyPanel(manager, PropertyType.PLOT_RGRID, PropertyType.PLOT_RGRID_COLOR, PropertyType.PLOT_RGRID_WIDTH), 3, 0, 3, ChartArb.getString("RGRID_LABEL"));
        addDivider(4);
        addPanel(new DataLabelsPropertyPanel(manager), 5, 0, 3, ChartArb.getString("DATALABELS_LABEL")); //$NON-NLS-1$
        addPanel(new DatatipsPropertyPanel(manager), 6, 0, 3, ChartArb.getString("DATATIPS_LABEL")); //$NON-NLS-1$
        addDivider(7);
        // The seven property types line up by index with the seven caption strings that follow, so
        // colour goes with COLOR_LABEL and Y2 assignment goes with ASSIGNED_TO_Y2_LABEL. The table
        // is keyed on PLOT_SERIES_OBJECT_COUNT.
        addTable(PropertyType.PLOT_SERIES_OBJECT_COUNT, 8, 0, 3, new PropertyType[] { PropertyType.PLOT_SERIES_OPTIONS_COLOR, PropertyType.PLOT_SERIES_OPTIONS_FITLINE_TYPE, PropertyType.PLOT_SERIES_OPTIONS_LINE_TYPE, PropertyType.PLOT_SERIES_OPTIONS_LINE_WIDTH,
            PropertyType.PLOT_SERIES_OPTIONS_MARKER_SHAPE, PropertyType.PLOT_SERIES_OPTIONS_GRAPH_TYPE, PropertyType.PLOT_SERIES_OPTIONS_ASSIGNED_TO_Y2 }, new String[] { ChartArb.getString("COLOR_LABEL"), ChartArb.getString("FITLINE_LABEL"), ChartArb.getString("LINE_TYPE_LABEL"), ChartArb.getString("LINE_WIDTH_LABEL"), //$NON-NLS-5$
            ChartArb.getString("MARKER_LABEL"), ChartArb.getString("GRAPH_TYPE_LABEL"), ChartArb.getString("ASSIGNED_TO_Y2_LABEL") }, ChartArb.getString("SERIES_OPTIONS_LABEL"), false);
    }
}
