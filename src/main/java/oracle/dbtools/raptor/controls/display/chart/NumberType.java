/*
 * Lists the three number types a chart format can use, each with a localized label and a graph
 * constant, and maps a constant back to its type.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum NumberType implements EnumProperty {

  NUMBER(ChartArb.getString("NUMBER_TYPE_NUMBER"), 0),
  CURRENCY(ChartArb.getString("NUMBER_TYPE_CURRENCY"), 
           1),
  PERCENT(ChartArb.getString("NUMBER_TYPE_PERCENT"), 
          2);
  
  private int graphConstant;
  private String nls;
  
  private NumberType(String nls, int graphConstant) {
    this.graphConstant = graphConstant;
    this.nls = nls;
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
   * Any constant other than 1 or 2, such as 0 or 9, maps to NUMBER.
   */
  public static NumberType get(int graphConstant) {
    if (graphConstant == 1) {
      return CURRENCY;
    }
    if (graphConstant == 2) {
      return PERCENT;
    }
    return NUMBER;
  }
}
