/*
 * Holds a chart font's typeface name, size, bold, italic and underline flags and color, with no
 * way to change them after construction. The full constructor keeps the field default for any null
 * argument, so none of the getters returns null.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;

public class ChartFont {
    private String name = "";
    /**
     * Defaults are an empty name, size 11, no style flags and dark gray; the no-argument
     * constructor keeps all of them.
     */
    private Integer size = 11;
    private Boolean bold = false;
    private Boolean italic = false;
    private Boolean underline = false;
    private Color color = Color.DARK_GRAY;

    public ChartFont() {
        super();
    }

    /**
     * Example: new ChartFont(null, 14, true, null, null, null) gives name "", size 14, bold, not
     * italic, not underlined, dark gray.
     */
    public ChartFont(String name, Integer size, Boolean bold, Boolean italic, Boolean underline, Color color) {
        super();
        if (name != null) {
            this.name = name;
        }
        if (size != null) {
            this.size = size;
        }
        if (bold != null) {
            this.bold = bold;
        }
        if (italic != null) {
            this.italic = italic;
        }
        if (underline != null) {
            this.underline = underline;
        }
        if (color != null) {
            this.color = color;
        }
    }

    public String name() {
        return name;
    }

    public Integer size() {
        return size;
    }

    public Boolean bold() {
        return bold;
    }

    public Boolean italic() {
        return italic;
    }

    public Boolean underline() {
        return underline;
    }

    public Color color() {
        return color;
    }

    public String toString() {
        return "ChartFont[name=" + name + ", size=" + size + ", bold=" + bold +
            ", italic=" + italic + ", underline=" + underline + ", color=" + color + "]";
    }
}
