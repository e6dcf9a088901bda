/*
 * Hosts a single JColorChooser that fills the panel. setValue preselects the given colour, value
 * returns whatever the user has chosen, and title supplies the EDIT_COLOR resource string as the
 * dialog caption.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;

import javax.swing.JColorChooser;

/**
 * AbstractLayoutPanel that implements a dialog to select a color.
 */
 
class ColorPanel
    extends AbstractActionPanel<Color>
{
    private JColorChooser       colorChooser = new JColorChooser();
    
    /**
     * Constructor
     */
    
    ColorPanel ()
    {
        super( 1 );
        
        addComponent( colorChooser,
                      0, 0, 0, SizeToFit.BOTH, Align.LEFT );
    }
    
    void setValue (Color value)
    {
        colorChooser.setColor( value );
    }
    
    Color value ()
    {
        return colorChooser.getColor();
    }
    
    String title ()
    {
        return ChartArb.getString( "EDIT_COLOR" );
    }
}
