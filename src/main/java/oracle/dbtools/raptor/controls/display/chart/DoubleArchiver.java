/*
 * Converts a Double property to and from its text form in the archived map of property names to
 * strings.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

class DoubleArchiver extends Archiver<Double> {

    /**
     * A missing key loads as null; malformed text makes Double.parseDouble throw
     * NumberFormatException.
     */
    Double load( PropertyName name, Map<String, String> data )
    {
        String value = data.get( name.get() );
        return value != null ? Double.parseDouble( value )
                             : null;
    }

    Double getDefault( ChartPropertyManagerImpl manager )
    {
        return 0.0;
    }

    /**
     * Any Double passes verification.
     */
    @Override
    void verifyValue( ChartPropertyManagerImpl manager, Double value )
    {
    }

    /**
     * Writes Double.toString, so 2.5 is stored as the text 2.5, which load parses back to the same
     * value.
     */
    public void save( PropertyName name, Map<String, String> data, Double value ) {
        data.put( name.get(), Double.toString( value.doubleValue() ) );
    }

    Class primitiveClass()
    {
        return Double.class;
    }
}
