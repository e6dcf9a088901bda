/*
 * Converts a number format between entries in a string dictionary, the value object, and the
 * settings of a graph ViewFormat. Each field is stored under the property name extended by a
 * Members key, using an enum or integer archiver for that field. The THOUSANDS_SEPARATOR and
 * SHOW_SCALE_ABBREVIATION keys are defined but never read or written.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

import oracle.dss.dataView.managers.ViewFormat;

class NumberFormatsArchiver extends Archiver<NumberFormats> {

  private EnumArchiver<NumberType> numberTypeArchiver = 
    new EnumArchiver<NumberType>(NumberType.class, NumberType.values());
  private IntegerArchiver decimalPlacesArchiver = 
    new IntegerArchiver();
  // Note: omitting thousands separator
  private EnumArchiver<ScaleFactor> scaleFactorArchiver =
    new EnumArchiver<ScaleFactor>(ScaleFactor.class, ScaleFactor.values());
  // Note: omitting show scale abbreviation
  private EnumArchiver<NegativeNumberFormat> negativeNumberFormatArchiver =
    new EnumArchiver<NegativeNumberFormat>(NegativeNumberFormat.class, 
                                           NegativeNumberFormat.values());
  private EnumArchiver<CurrencySymbol> currencySymbolArchiver = 
    new EnumArchiver<CurrencySymbol>(CurrencySymbol.class, CurrencySymbol.values());
  
  enum Members {
    TYPE, DECIMAL_PLACES, THOUSANDS_SEPARATOR, SCALE_FACTOR,
    SHOW_SCALE_ABBREVIATION, NEGATIVE_NUMBER_FORMAT, CURRENCY_SYMBOL;
  }
  
  NumberFormats load(PropertyName name, Map<String,String> dict) {
    // Each field loads on its own, so a missing entry makes only that field null.
    NumberType numberType = numberTypeArchiver.load(name.add(Members.TYPE), dict);
    // Note: omitting thousands separator
    Integer decimalPlaces = decimalPlacesArchiver.load(name.add(Members.DECIMAL_PLACES), dict);
    ScaleFactor scaleFactor = scaleFactorArchiver.load(name.add(Members.SCALE_FACTOR), dict);
    // Note: omitting show scale abbreviation
    NegativeNumberFormat negativeNumberFormat = 
      negativeNumberFormatArchiver.load(name.add(Members.NEGATIVE_NUMBER_FORMAT), dict);
    CurrencySymbol currencySymbol = 
      currencySymbolArchiver.load(name.add(Members.CURRENCY_SYMBOL), dict);
    NumberFormats value = null;
    // A format is built if at least one field was found, and the constructor fills in the rest
    // from defaults; if none was found, null is returned.
    if (numberType != null || decimalPlaces != null || scaleFactor != null || 
        negativeNumberFormat != null || currencySymbol != null) {
      value = new NumberFormats(numberType, decimalPlaces, scaleFactor, 
                                negativeNumberFormat, currencySymbol);
    }
    return value;
  }

  /**
   * Returns the all-defaults format without consulting the manager.
   */
  NumberFormats getDefault(ChartPropertyManagerImpl manager) {
    // Use default default.
    return new NumberFormats();
  }
  
  void verifyValue(ChartPropertyManagerImpl manager, NumberFormats value) {
    // No validation/change necessary.
  }

  /**
   * Writes five entries and needs a non-null value, since a getter is called on it for each field.
   */
  void save(PropertyName name, Map<String,String> dict, NumberFormats value) {
    numberTypeArchiver.save(name.add(Members.TYPE), dict, value.numberType());
    // Note: omitting thousands separator
    decimalPlacesArchiver.save(name.add(Members.DECIMAL_PLACES), dict, 
                               value.decimalPlaces());
    scaleFactorArchiver.save(name.add(Members.SCALE_FACTOR), dict, 
                             value.scaleFactor());
    // Note: omitting show scale abbreviation
    negativeNumberFormatArchiver.save(name.add(Members.NEGATIVE_NUMBER_FORMAT), 
                                      dict, value.negativeNumberFormat());
    currencySymbolArchiver.save(name.add(Members.CURRENCY_SYMBOL), dict, 
                                value.currencySymbol());
  }

  /**
   * Copies each enum field to the ViewFormat as its graph constant, except the currency, which is
   * passed as its symbol; decimal places are passed as the integer itself.
   */
  void applyValue(NumberFormats value, ViewFormat format) {
    format.setNumberType(value.numberType().graphConstant());
    format.setDecimalDigit(value.decimalPlaces());
    format.setScaleFactor(value.scaleFactor().graphConstant());
    format.setNegNumFmt(value.negativeNumberFormat().graphConstant());
    format.setCurrencySymbol(value.currencySymbol().symbol());
  }

  /**
   * Reads the ViewFormat back through each enum's get lookup, so a negative-format constant of 3
   * comes back as BRACKETED and a number-type constant other than 1 or 2 comes back as NUMBER.
   */
  NumberFormats retrieveValue(ViewFormat format) {    
    return new NumberFormats(
        NumberType.get(format.getNumberType()),
        format.getDecimalDigit(),
        ScaleFactor.get(format.getScaleFactor()),
        NegativeNumberFormat.get(format.getNegNumFmt()),
        CurrencySymbol.get(format.getCurrencySymbol()));
  }

  Class primitiveClass() {
    return NumberFormats.class;
  }
}
