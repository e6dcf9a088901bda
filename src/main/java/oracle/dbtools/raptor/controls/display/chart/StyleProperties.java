/*
 * Registers three chart property definitions: style, gradient and 3D effect. Each definition
 * carries the set of chart types it applies to, how to read and write it on the Graph, and the
 * archiver used to save it. Every definition is put into the supplied map keyed by its
 * PropertyType.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.BitSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.display.DisplayConstants;
import oracle.dss.graph.Graph;

class StyleProperties extends PropertyGroup {

    @Override
    void register(Map<PropertyType, PropertyDef> map) {

        // Style applies to every chart type.
        BitSet ok = ChartType.all();
        map.put(PropertyType.STYLE, new PropertyDef<DisplayConstants.CHART_STYLES>(ok) {
            private StyleArchiver archiver = new StyleArchiver();
            @Override
            DisplayConstants.CHART_STYLES getGraphValue(Graph graph) {
                // Reads the style back by matching the graph's current style path against the
                // paths of the enum constants.
                return DisplayConstants.CHART_STYLES.getFromPath(graph.getStylePath());
            }
            @Override
            void setGraphValue(Graph graph, DisplayConstants.CHART_STYLES value) {
                // A failure to set the style path is logged as a warning, with the top stack frame
                // as the message, and is not rethrown.
                try {
                    graph.setStylePath(value.getPath());
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            @Override
            Archiver<DisplayConstants.CHART_STYLES> archiver() {
                return archiver;
            }
        });

        // A fresh set is taken and the stock types removed, so gradient is offered for every chart
        // type except stocks.
        ok = ChartType.all();
        ok.andNot(ChartType.stocks());
        map.put(PropertyType.GRADIENT, new PropertyDef<Boolean>(ok) {
            private BooleanArchiver archiver = new BooleanArchiver();
            @Override
            Boolean getGraphValue(Graph graph) {
                // Any nonzero series effect counts as gradient on, even though setGraphValue only
                // writes 2 or 0.
                return graph.getSeriesEffect() != 0;
            }
            @Override
            void setGraphValue(Graph graph, Boolean value) {
                // 2 selects the gradient series effect, 0 none
                graph.setSeriesEffect(value ? 2 : 0);
            }
            @Override
            Archiver<Boolean> archiver() {
                return archiver;
            }
        });

        // 3D is offered for every type except stock, radar and funnel charts and the types in the
        // threeDs set.
        ok = ChartType.all();
        ok.andNot(ChartType.stocks());
        ok.andNot(ChartType.radars());
        ok.andNot(ChartType.funnels());
        ok.andNot(ChartType.threeDs());
        map.put(PropertyType.THREED, new PropertyDef<Boolean>(ok) {
            private BooleanArchiver archiver = new BooleanArchiver();
            @Override
            Boolean getGraphValue(Graph graph) {
                // Reads the graph's 3D flag directly, so the stored Boolean mirrors is3DEffect.
                return graph.is3DEffect();
            }
            @Override
            void setGraphValue(Graph graph, Boolean value) {
                // Unboxes value, so a null Boolean here would throw instead of clearing the
                // effect.
                graph.set3DEffect(value);
            }
            @Override
            Archiver<Boolean> archiver() {
                return archiver;
            }
        });

    }

}
