/*
 * Converts each list item to and from the decimal text of its packed ARGB int, with black as the
 * default item. verifyValue accepts any list, and non-numeric item text makes Integer.parseInt
 * throw NumberFormatException.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.util.List;

/**
 * A ListArchiver of color values.
 */
 
abstract class ColorListArchiver extends ListArchiver<Color>
{
    void verifyValue (ChartPropertyManagerImpl propertyManager, List<Color> value)
    {
    }
    
    Color itemFromRep (String rep)
    {
        return new Color( Integer.parseInt( rep ) );
    }
    
    String repFromItem (Color item)
    {
        return Integer.toString( item.getRGB() );
    }
    
    Class primitiveClass ()
    {
        return Color.class;
    }
    
    Object getDefaultItem ()
    {
        return Color.BLACK;
    }
}
