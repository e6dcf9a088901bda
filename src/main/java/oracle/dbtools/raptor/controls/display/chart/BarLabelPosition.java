package oracle.dbtools.raptor.controls.display.chart;

/**
 * Corresponds to the options for displaying labels on a series in a
 * bar chart.
 */
public enum BarLabelPosition
    implements EnumProperty {

    /**
     * Label rides on top of a bar (vertical bar charts) or beyond the end of a
     * bar (horizontal bar charts)
     */
    ABOVE ( ChartArb.getString ("BAR_LABEL_POSITION_ABOVE"), 1 ),

    /**
     * Label is centered on a bar
     */
    CENTERED ( ChartArb.getString ("BAR_LABEL_POSITION_CENTERED"),  4 );


    private String nls;
    private int graphConstant;


    private BarLabelPosition (String nls, int graphConstant) {

        this.nls = nls;
        this.graphConstant = graphConstant;
    }


    /**
     * Retrieves the graphics constant equivalent to this property.
     *
     * @return the label position setting for a bar
     */
    public int graphConstant () {

        // Values are 1 for ABOVE and 4 for CENTERED, as passed to the constructor.
        return graphConstant;
    }


    /**
     * Retrieves this property's String label for displaying in the
     * preferences dialog.
     *
     * @return this property's String label
     */
    public String nls () {

        return nls;
    }


    public Object label () {

        // Same string as nls (); combo boxes match items by it.
        return nls;
    }


    /**
     * Retrieves the enum equivalent to a graphics constant. Any constant other
     * than the one for {@link #ABOVE} maps to {@link #CENTERED}.
     *
     * @param graphConstant
     *            the graphics constant whose enum is sought
     * @return the corresponding enum
     */
    static public BarLabelPosition get (int graphConstant) {

        BarLabelPosition barLabelPosition;

        // Only 1 maps to ABOVE. Every other value, including 4 and unknown ones such as 0, yields
        // CENTERED, so this never returns null.
        if (graphConstant == 1) {

            barLabelPosition = BarLabelPosition.ABOVE;
        }
        else {

            barLabelPosition = BarLabelPosition.CENTERED;
        }

        return barLabelPosition;
    }

}
