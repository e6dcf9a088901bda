/*
 * Lists the marker shapes for chart data points, each with a localized label and the integer
 * constant used by the graph, and maps a constant back to its shape.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum MarkerShape implements EnumProperty {

  /**
   * AUTOMATIC takes -1, which lies outside the 0 to 7 range the other shapes use.
   */
  AUTOMATIC(ChartArb.getString("MARKER_SHAPE_AUTOMATIC"), -1),
  NONE(ChartArb.getString("MARKER_SHAPE_NONE"), 0),
  SQUARE(ChartArb.getString("MARKER_SHAPE_SQUARE"), 1),
  CIRCLE(ChartArb.getString("MARKER_SHAPE_CIRCLE"), 2),
  PLUS(ChartArb.getString("MARKER_SHAPE_PLUS"), 4),
  DOWN_TRIANGLE(ChartArb.getString("MARKER_SHAPE_DOWN_TRIANGLE"), 
                5),
  UP_TRIANGLE(ChartArb.getString("MARKER_SHAPE_UP_TRIANGLE"), 
              6),
  DIAMOND(ChartArb.getString("MARKER_SHAPE_DIAMOND"), 3),
  HUMAN(ChartArb.getString("MARKER_SHAPE_HUMAN"), 7);
  
  private String nls;
  private int graphConstant;
  
  private MarkerShape(String nls, int graphConstant) {
    this.nls = nls;
    this.graphConstant = graphConstant;
  }

  public int graphConstant() {
    return graphConstant;
  }
  
  public String nls() {
    return nls;
  }
  
  public Object label() {
    return nls;
  }
  
  /**
   * Tests each known constant from 0 to 7, and any other value, such as -1 or 8, yields AUTOMATIC.
   * Constants do not follow declaration order: DIAMOND is declared after UP_TRIANGLE, yet it is 3
   * while UP_TRIANGLE is 6.
   */
  public static MarkerShape get(int graphConstant) {
    if (graphConstant == 7) {
      return HUMAN;
    }
    if (graphConstant == 3) {
      return DIAMOND;
    }
    if (graphConstant == 6) {
      return UP_TRIANGLE;
    }
    if (graphConstant == 5) {
      return DOWN_TRIANGLE;
    }
    if (graphConstant == 4) {
      return PLUS;
    }
    if (graphConstant == 2) {
      return CIRCLE;
    }
    if (graphConstant == 1) {
      return SQUARE;
    }
    if (graphConstant == 0) {
      return NONE;
    }
    return AUTOMATIC;
  }
}
