/*
 * Creates property managers for a given chart type, or for BAR_VERT_CLUST when no type is given.
 */
package oracle.dbtools.raptor.controls.display.chart;

public class ChartPropertyManagerFactory {
    public static ChartPropertyManager createNew() {
        return new ChartPropertyManagerImpl(ChartType.BAR_VERT_CLUST);
    }

    public static ChartPropertyManager createNew(ChartType type) {
        return new ChartPropertyManagerImpl(type);
    }

    private ChartPropertyManagerFactory() {
    }
}
