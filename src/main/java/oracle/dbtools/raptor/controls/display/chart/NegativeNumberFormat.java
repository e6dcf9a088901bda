package oracle.dbtools.raptor.controls.display.chart;

/**
 * Negative-number styles. The label is a fixed sample such as "(123)", not localized text.
 */
public enum NegativeNumberFormat implements EnumProperty {

  BRACKETED("(123)", 0),
  NUMBER("-123", 1),
  NUMBER_POST("123-", 2);
  
  private String symbol;
  private int graphConstant;
  
  private NegativeNumberFormat(String symbol, int graphConstant) {
    this.symbol = symbol;
    this.graphConstant = graphConstant;
  }
  
  public int graphConstant() {
    return graphConstant;
  }
  
  public Object label() {
    return symbol;
  }
  
  /**
   * Values other than 3 and 0 map to BRACKETED.
   */
  public static NegativeNumberFormat get(int graphConstant) {
    if (graphConstant == 3) {
      return NUMBER;
    }
    if (graphConstant == 0) {
      return NUMBER_POST;
    }
    return BRACKETED;
  }
}
