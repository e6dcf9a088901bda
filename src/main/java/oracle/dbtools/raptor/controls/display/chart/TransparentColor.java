/*
 * Holds a transparency flag and a color, defaulting to transparent dark gray.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;

public class TransparentColor {

  private Boolean transparent = true;
  private Color color = Color.DARK_GRAY;
    
  public TransparentColor() {}
  public TransparentColor(Boolean transparent, Color color) {
    // A null argument keeps that field's default, so new TransparentColor(null, Color.RED) is
    // transparent and red.
    if (transparent != null) this.transparent = transparent;
    if (color != null) this.color = color;
  }
  public Boolean transparent() { return transparent; }
  public Color color() { return color; }
  public String toString() { 
    return "transparent=" + transparent + ", color=" + color + "]";
  }
  
}
