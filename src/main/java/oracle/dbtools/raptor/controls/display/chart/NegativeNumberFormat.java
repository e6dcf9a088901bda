/*
 * Lists three ways to show a negative number. Each is labelled with a sample of the format itself
 * rather than a localized string and carries the constant passed to the graph.
 */
package oracle.dbtools.raptor.controls.display.chart;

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
  
  /**
   * The sample, such as (123), is the text shown in the number format panel's combo box.
   */
  public Object label() {
    return symbol;
  }
  
  /**
   * Values other than 1 and 2 map to BRACKETED.
   */
  public static NegativeNumberFormat get(int graphConstant) {
    if (graphConstant == 1) {
      return NUMBER;
    }
    if (graphConstant == 2) {
      return NUMBER_POST;
    }
    return BRACKETED;
  }
}
