/*
 * Holds the five settings of a chart number format, which only the constructors set. The defaults
 * are the NUMBER type, zero decimal places, no scale factor, bracketed negatives and dollars.
 */
package oracle.dbtools.raptor.controls.display.chart;

public class NumberFormats {

  private NumberType numberType = NumberType.NUMBER;
  /**
   * Boxed, so the constructor can tell a missing count (null) from zero.
   */
  private Integer decimalPlaces = 0;
  private ScaleFactor scaleFactor = ScaleFactor.NONE;
  private NegativeNumberFormat negativeNumberFormat = 
      NegativeNumberFormat.BRACKETED;
  private CurrencySymbol currencySymbol = CurrencySymbol.DOLLARS;
  
  public NumberFormats() {
  }

  /**
   * Each null argument keeps the matching default, so every field ends up set. For example,
   * passing only CURRENCY gives a currency format with zero decimals, no scaling, bracketed
   * negatives and dollars.
   */
  public NumberFormats(NumberType numberType, Integer decimalPlaces, 
                       ScaleFactor scaleFactor, 
                       NegativeNumberFormat negativeNumberFormat,
                       CurrencySymbol currencySymbol) {
    if (numberType != null) {
      this.numberType = numberType;
    }
    if (decimalPlaces != null) {
      this.decimalPlaces = decimalPlaces;
    }
    if (scaleFactor != null) {
      this.scaleFactor = scaleFactor;
    }
    if (negativeNumberFormat != null) {
      this.negativeNumberFormat = negativeNumberFormat;
    }
    if (currencySymbol != null) {
      this.currencySymbol = currencySymbol;
    }
  }
  
  public NumberType numberType() {
    return numberType;
  }
  
  public Integer decimalPlaces() {
    return decimalPlaces;
  }
  
  public ScaleFactor scaleFactor() {
    return scaleFactor;
  }
  
  public NegativeNumberFormat negativeNumberFormat() {
    return negativeNumberFormat;
  }
  
  public CurrencySymbol currencySymbol() {
    return currencySymbol;
  }

  /**
   * Prints each field's name and value inside one bracketed string.
   */
  public String toString() {
    return "NumberFormats[numberType=" + numberType + ", decimalPlaces=" +
           decimalPlaces + ", scaleFactor=" + scaleFactor + 
           ", negativeNumberFormat=" + negativeNumberFormat + 
           ", currencySymbol=" + currencySymbol + "]";
  }
}
