/*
 * Pairs each horizontal alignment with a localized label and the matching SwingConstants value, so
 * the property can be edited in a drop list and applied to Swing components. label() returns the
 * same text as nls(); a combo box built from these labels selects its item by that text.
 */
package oracle.dbtools.raptor.controls.display.chart;

import javax.swing.SwingConstants;

public enum Alignment
    implements EnumProperty {

    LEFT (   ChartArb.getString ("ALIGNMENT_LEFT")  , SwingConstants.LEFT),
    CENTER (   ChartArb.getString ("ALIGNMENT_CENTER"), SwingConstants.CENTER),
    RIGHT (   ChartArb.getString ("ALIGNMENT_RIGHT" ), SwingConstants.RIGHT);

    private int swingConstant;
    private String nls;

    private Alignment (String nls, int swingConstant) {

        this.swingConstant = swingConstant;
        this.nls = nls;
    }

    public int swingConstant () {

        return swingConstant;
    }


    public String nls () {

        return nls;
    }


    public Object label () {

        return nls;
    }

    /**
     * Maps a SwingConstants value back to its enum; any other constant, such as
     * SwingConstants.TOP, yields null.
     */
    static public Alignment get (int swingConstant) {

        Alignment alignment;

        alignment = null;

        if (swingConstant == SwingConstants.LEFT) {

            alignment = Alignment.LEFT;
        }
        else if (swingConstant == SwingConstants.CENTER) {

            alignment = Alignment.CENTER;
        }
        else if (swingConstant == SwingConstants.RIGHT) {

            alignment = Alignment.RIGHT;
        }

        return alignment;
    }

}
