/*
 * Offers three logarithm bases for an axis scale, each with its displayed label and numeric base.
 */
package oracle.dbtools.raptor.controls.display.chart;

public enum LogarithmicBase implements EnumProperty {

  BASE_10("10", 10.0),
  BASE_2("2", 2.0),
  BASE_E("e", Math.exp(1));
  
  private String nls;
  private double base;
  
  private LogarithmicBase(String nls, double base) {
    this.nls = nls;
    this.base = base;
  }
  
  public double base() {
    return base;
  }
  
  public String nls() {
    return nls;
  }
  
  public Object label() {
    return nls;
  }
  
  /**
   * Truncates the base before comparing, so 10.7 gives BASE_10, 2.5 gives BASE_2 and 3 gives
   * BASE_E.
   */
  public static LogarithmicBase get(double base) {
    if ((int)base == 10) {
      return BASE_10;
    }
    if ((int)base == 2) {
      return BASE_2;
    }
    return BASE_E;
  }
}
