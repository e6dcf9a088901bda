/*
 * Lists the line styles a chart series can use, each pairing a localized label with the integer
 * constant given to the graph, and maps a constant back to its style.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum LineType implements EnumProperty {

  LINE(ChartArb.getString("LINE_TYPE_LINE"), 2),
  SMOOTH_LINE(ChartArb.getString("LINE_TYPE_SMOOTH_LINE"), 4),
  STEPPED_LINE(ChartArb.getString("LINE_TYPE_STEPPED_LINE"), 
               5),
  CENTERED_STEPPED_LINE(ChartArb.getString("LINE_TYPE_CENTERED_STEPPED_LINE"),
                        6); 

  private String nls;
  private int graphConstant;
  
  private LineType(String nls, int graphConstant) {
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
   * Any constant other than 4, 5 or 6, such as 2 or 0, falls back to LINE.
   */
  public static LineType get(int graphConstant) {
    if (graphConstant == 6) {
      return CENTERED_STEPPED_LINE;
    }
    if (graphConstant == 5) {
      return STEPPED_LINE;
    }
    if (graphConstant == 4) {
      return SMOOTH_LINE;
    }
    return LINE;
  }
}
