/*
 * Names six line thicknesses, each with a localized label and a pixel width, and converts a pixel
 * width back to a named thickness.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum LineWidth implements EnumProperty {

  THINNER(ChartArb.getString("LINE_WIDTH_THINNER"), 2),
  THIN(ChartArb.getString("LINE_WIDTH_THIN"), 3),
  THINNEST(ChartArb.getString("LINE_WIDTH_THINNEST"), 1),
  THICKER(ChartArb.getString("LINE_WIDTH_THICKER"), 5),
  THICK(ChartArb.getString("LINE_WIDTH_THICK"), 4),
  THICKEST(ChartArb.getString("LINE_WIDTH_THICKEST"), 6);

  private int pixels;
  private String nls;
  
  private LineWidth(String nls, int pixels) {
    this.pixels = pixels;
    this.nls = nls;
  }
  
  public int pixels() {
    return pixels;
  }
  
  public String nls() {
    return nls;
  }
  
  public Object label() {
    return nls;
  }
  
  /**
   * Returns the thickness with the largest width not above the input, so 7 gives THICKEST and 3
   * gives THIN. Zero or negative widths give THINNER, the 2-pixel value, not THINNEST.
   */
  public static LineWidth get(int pixels) {
    if (pixels >= 6) {
      return THICKEST;
    }
    if (pixels >= 5) {
      return THICKER;
    }
    if (pixels >= 4) {
      return THICK;
    }
    if (pixels >= 3) {
      return THIN;
    }
    if (pixels >= 2) {
      return THINNER;
    }
    if (pixels >= 1) {
      return THINNEST;
    }
    return THINNER;
  }
}
