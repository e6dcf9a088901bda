/*
 * Supplies the per-item text conversions for lists of Doubles; the class is abstract, so a
 * subclass completes the list handling.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.List;

abstract class DoubleListArchiver extends ListArchiver<Double> {

    void verifyValue( ChartPropertyManagerImpl manager, List<Double> value )
    {
    }

    Double itemFromRep( String rep )
    {
        return Double.parseDouble( rep );
    }

    String repFromItem( Double item )
    {
        return item.toString();
    }

    Class primitiveClass()
    {
        return Double.class;
    }

    /**
     * Each item defaults to 0.0.
     */
    Object getDefaultItem()
    {
        return 0.0;
    }
}
