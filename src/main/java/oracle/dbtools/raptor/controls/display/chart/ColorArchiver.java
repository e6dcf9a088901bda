/*
 * Stores a Color in the options map as the decimal text of its packed ARGB int under the
 * property's key, reads it back, and falls back to black as the default.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.Map;

/**
 * An Archiver for Color.
 */

class ColorArchiver extends Archiver<Color>
{
    Color load (PropertyName name, Map<String, String> options)
    {
        String rep = options.get( name.get() );
        // A missing key loads as null; the one-int Color constructor yields an opaque colour.
        return rep != null ? new Color( Integer.parseInt( rep ) ) : null;
    }
    
    Color getDefault (ChartPropertyManagerImpl propertyManager)
    {
        return Color.BLACK;
    }
    
    void verifyValue (ChartPropertyManagerImpl propertyManager, Color value)
    {
    }
    
    void save (PropertyName name, Map<String, String> options, Color value)
    {
        // getRGB includes the alpha bits, so opaque colours save as negative numbers, e.g. black
        // saves as -16777216.
        String rep = Integer.toString( value.getRGB() );
        options.put( name.get(), rep );
    }
    
    Class primitiveClass ()
    {
        return Color.class;
    }
}
